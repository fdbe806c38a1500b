// Stand-in for the support library's action-bar activity base (obfuscated name f), which no
// registry serves. The screens call only android.app.Activity members through it.
package android.support.v7.a;

public class f extends android.app.Activity {
}
