/*
 * Keeps a launch count in the private "apprater" preferences and, on the third and each later
 * launch, shows a rating dialog with three buttons. Rate and No, thanks share one listener that
 * sets a flag ending all later counting and prompting. Later has no listener, so the count keeps
 * growing and the dialog returns on the next launch.
 */
package zentetra.partyLight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/*
 * Counts the launches and, from the third on, asks the user to rate the app until the user rates
 * it or declines.
 */
class AppRater {

	private static final int LAUNCHES_UNTIL_PROMPT = 3;

	static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;
		int launches = prefs.getInt("launch_count", 0) + 1;
		// commit() writes synchronously, so the new count is stored before any dialog appears.
		prefs.edit().putInt("launch_count", launches).commit();
		// With a threshold of 3, launches 1 and 2 return here and launch 3 prompts.
		if (launches < LAUNCHES_UNTIL_PROMPT)
			return;
		final DialogInterface.OnClickListener never = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The flag is set before the store opens, so it holds whichever of the two buttons
				// was pressed.
				prefs.edit().putBoolean("dontshowagain", true).commit();
				if (which == DialogInterface.BUTTON_POSITIVE)
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=zentetra.partyLight")));
			}
		};
		new AlertDialog.Builder(context)
				.setTitle("Rate Party Light")
				.setMessage("If you enjoy Party Light, please take a moment to rate it.")
				.setPositiveButton("Rate", never)
				.setNeutralButton("Later", null)
				.setNegativeButton("No, thanks", never)
				.show();
	}
}
