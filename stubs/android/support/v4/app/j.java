// Stand-in for the support library's fragment activity (obfuscated name j), which no registry
// serves: e() is its fragment manager, whose a(id) finds a fragment by its id.
package android.support.v4.app;

import android.app.Fragment;

public class j extends android.app.Activity {

	public Fragments e() {
		return new Fragments();
	}

	public class Fragments {
		public Fragment a(int id) {
			return getFragmentManager().findFragmentById(id);
		}
	}
}
