package in.codez.islprediction;

/**
 * Callbacks to refresh the match, account and favourite views.
 */
public interface myListener {
        
        void updatematchView();
        void updateAccountView(String respnse_error,String respnse_status);
        void updateFavouriteView();

    }
