package com.prirovo.rtcsdk;

import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import rtc.sdk.SdkTestBase;

/**
 * The host's part of APICloud: a window with a UZWebView, the module made with it, the page's calls as
 * UZModuleContext objects; bob, signed in through the SDK, is the far end. Prints what the page receives.
 * Run: mvn -q test -Dtest=PrirovoApiExample
 */
public class PrirovoApiExample extends SdkTestBase {

	@Test
	public void run() throws Exception {
		List<String> page = new CopyOnWriteArrayList<String>();
		RelativeLayout window = new RelativeLayout(app);
		UZWebView web = new UZWebView(app);
		window.addView(web);
		prirovoAPI module = new prirovoAPI(web);
		String alice = newUser("alice"), bob = newUser("bob");
		Recorder far = new Recorder();
		signIn(bob, far);

		module.jsmethod_init(new UZModuleContext("{\"user\":\"" + alice + "\"}", page::add));
		await("signed in", () -> page.contains("DeviceListener:onDeviceStateChanged,result=200"));
		module.jsmethod_call(new UZModuleContext("{\"user\":\"" + bob + "\",\"type\":2}", page::add));
		await("bob rings", () -> far.call != null);
		far.call.accept(2);
		await("video", () -> page.contains("ConnectionListener:onVideo") && window.getChildCount() == 3);
		System.out.println("window: " + window.getChildCount() + " views (page, remote and local video)");
		module.jsmethod_hangup(new UZModuleContext("{}", page::add));
		await("hung up", () -> page.contains("OK:NORMAL"));
		System.out.println("window: " + window.getChildCount() + " view (page)");
		for (String p : page)
			System.out.println("page received: " + p);
	}
}
