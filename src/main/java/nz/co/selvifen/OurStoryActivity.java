package nz.co.selvifen;

import android.os.Bundle;

import nz.co.selvifen.reskin.CustomAboutUs;

/**
 * The "Our Story" screen: the app_settings.json page pages.our_story, shown as CustomAboutUs
 * shows its pages.
 */
public class OurStoryActivity extends CustomAboutUs {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("contentKey", "our_story");
		super.onCreate(savedInstanceState);
	}

}
