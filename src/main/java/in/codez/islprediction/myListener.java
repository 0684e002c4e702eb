/*
 * Declares three void callbacks; only the account one takes arguments, an error and a status
 * string.
 */
package in.codez.islprediction;

public interface myListener {
        
        void updatematchView();
        void updateAccountView(String response_error,String response_status);
        void updateFavouriteView();

    }
