package in.codez.islprediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.codez.islprediction.model.RowItem;

import android.widget.ListAdapter;

import org.junit.Test;

public class StartTest extends AppTestCase {

	@Test
	public void newPlayerSignsInAndSeesEveryMatch() {
		ListAdapter rows = matches(signIn("newplayer"));
		assertEquals(7, rows.getCount());
		assertEquals("Kochi United", ((RowItem) rows.getItem(0)).getHomeTitle());
	}

	@Test
	public void emptyUserNameGivesAlertAndNoSignIn() {
		assertNull(submitSignIn(""));
		assertEquals("Sign In Failed", alertTitle());
	}
}
