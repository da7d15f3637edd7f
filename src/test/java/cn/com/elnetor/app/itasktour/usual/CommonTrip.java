package cn.com.elnetor.app.itasktour.usual;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.com.elnetor.app.itasktour.Screens;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.event.UsualEventMapActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The start of the common-trip tests: a login, then the link that opens a common trip's map. */
final class CommonTrip {

    private CommonTrip() {
    }

    /** A consented start, the login of 13800014001, then the link itasktour://gototrip for a common trip; its first point on the card. */
    static UsualEventMapActivity openByLink(StubServer server, long tripId, String firstPoint) {
        Screens.startConsented(server);
        assertTrue("login opens the main screen", Screens.logIn("13800014001", "123456"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("itasktour://gototrip?tripid=" + tripId + "&attribute=COMMON"))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, link).setup();
        UsualEventMapActivity map = Screens.startNext(UsualEventMapActivity.class);
        assertTrue("the trip's first point on its card", Screens.waitFor(() ->
                Screens.texts(map).contains("AppCompatTextView tv_title: " + firstPoint), 8000));
        return map;
    }

    /** The team the user plays common trips with (the account's teamId). */
    static long teamId() {
        return UserInfoBean.getMyInfo().teamId;
    }
}
