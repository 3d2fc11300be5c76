/*
 * Calls the app's Kakao, Naver and TikTok sign-in classes by full class name, so each line goes
 * through UniAppHost.call's app-class branch. Listener parameters come back as printed proxy
 * calls. The SDK singletons hold a device account, which the @Before method clears and individual
 * tests set. The tests then check the printed callbacks and the intents of started activities.
 */
package com.calromex.haiwai.android.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.kakao.sdk.user.Account;
import com.kakao.sdk.user.OAuthToken;
import com.kakao.sdk.user.Profile;
import com.kakao.sdk.user.User;
import com.kakao.sdk.user.UserApiClient;
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.data.NidProfile;

import io.dcloud.host.HostTestBase;

import kotlin.Pair;
import kotlin.Triple;

import org.junit.Before;
import org.junit.Test;

public class SignInTest extends HostTestBase {

    /**
     * KAKAO is a package prefix to which each line appends a class name. NAVER and TIKTOK name a
     * class and end with a space, so only the method and its arguments follow.
     */
    private static final String KAKAO = "com.calromex.haiwai.android.module.kakao.";
    private static final String NAVER = "com.calromex.haiwai.android.module.naver.NaverSDKLogin ";
    private static final String TIKTOK = "com.calromex.haiwai.android.module.tiktok.TiktokSDKLogin ";

    @Before
    public void nobodySignedIn() {
        // Both accounts are cleared so each test starts signed out.
        UserApiClient.Companion.getInstance().setDeviceAccount(null);
        NaverIdLoginSDK.INSTANCE.setDeviceAccount(null);
    }

    private static void signInToKakao() {
        // The token strings come back in login callbacks, and the user id and profile fields in
        // user-info callbacks.
        UserApiClient.Companion.getInstance().setDeviceAccount(new Pair<>(new OAuthToken("access-k", "id-k", "refresh-k"),
                new User(12345L, new Account(new Profile("Mina", "https://img.example/p.png", "https://img.example/t.png")))));
    }

    @Test
    public void kakaoLoginThroughKakaoTalkWhenInstalled() throws Exception {
        PackageInfo kakaoTalk = new PackageInfo();
        kakaoTalk.packageName = "com.kakao.talk";
        // With the package installed, login starts an intent aimed at it, so the output must name
        // package=com.kakao.talk.
        shadowOf(host.activity.getPackageManager()).installPackage(kakaoTalk);
        signInToKakao();

        assertPrinted(run(KAKAO + "KakaoSDKLogin loginWithKakaoTalk"),
                "OnKakaoLoginListener.onLoginSuccess(\"access-k\", \"id-k\", \"refresh-k\")", "package=com.kakao.talk;");
    }

    @Test
    public void kakaoLoginThroughTheAccountOtherwiseAndItsError() throws Exception {
        // With neither the package nor an account, login reports an error, and the started intent
        // goes to the account web sign-in rather than the app.
        String out = run(KAKAO + "KakaoSDKLogin loginWithKakaoTalk");
        assertPrinted(out, "OnKakaoLoginListener.onLoginError(\"The user did not sign in to Kakao.\")", "accounts.kakao.com");
        assertFalse(out.contains("package=com.kakao.talk"));

        signInToKakao();
        assertPrinted(run(KAKAO + "KakaoSDKLogin loginWithKakaoTalk"), "OnKakaoLoginListener.onLoginSuccess(\"access-k\", \"id-k\", \"refresh-k\")");
    }

    @Test
    public void kakaoUserInfo() throws Exception {
        // Asking for user info before any login fails for lack of a token.
        assertPrinted(run(KAKAO + "KakaoSDKLogin getKakaoUserInfo"), "OnKakaoUserInfoListener.onError(\"No access token: log in first.\")");

        signInToKakao();
        assertPrinted(run(KAKAO + "KakaoSDKLogin loginWithKakaoTalk", KAKAO + "KakaoSDKLogin getKakaoUserInfo"),
                "OnKakaoUserInfoListener.onSuccess(\"12345\", \"Mina\", \"https://img.example/p.png\", \"https://img.example/t.png\")");

        // An account without a profile gives the id followed by three nulls.
        UserApiClient.Companion.getInstance().setDeviceAccount(new Pair<>(new OAuthToken("access-k", "id-k", "refresh-k"),
                new User(12345L, new Account(null))));
        assertPrinted(run(KAKAO + "KakaoSDKLogin loginWithKakaoTalk", KAKAO + "KakaoSDKLogin getKakaoUserInfo"),
                "OnKakaoUserInfoListener.onSuccess(\"12345\", null, null, null)");
    }

    @Test
    public void kakaoLogout() throws Exception {
        signInToKakao();
        assertPrinted(run(KAKAO + "KakaoSDKLogin loginWithKakaoTalk", KAKAO + "KakaoSDKLogout logoutWithKakaoTalk"),
                "OnKakaoLogoutListener.onLogoutSuccess()");

        // A second logout finds no token left.
        assertPrinted(run(KAKAO + "KakaoSDKLogout logoutWithKakaoTalk"), "OnKakaoLogoutListener.onLogoutError(\"No access token: nothing to log out.\")");
    }

    @Test
    public void naverLoginAndUserInfo() throws Exception {
        NaverIdLoginSDK.INSTANCE.setDeviceAccount(new Triple<>("access-n", "refresh-n", new NidProfile("n-1", "Joon", "https://img.example/n.png")));

        // The third word carries all three init strings. The profile's single image URL is
        // expected in both picture fields of onSuccess.
        String out = run(NAVER + "initNaverSDKKT \"client-id\" \"client-secret\" \"TopReels\"", NAVER + "loginWithNaverKT", NAVER + "getNaverUserInfo");
        assertPrinted(out, "OnNaverLoginListener.onLoginSuccess(\"access-n\", \"refresh-n\")",
                "OnNaverUserInfoListener.onSuccess(\"n-1\", \"Joon\", \"https://img.example/n.png\", \"https://img.example/n.png\")");
    }

    @Test
    public void naverErrorsWithoutAnAccount() throws Exception {
        // The same lines with no account produce both error callbacks.
        String out = run(NAVER + "initNaverSDKKT \"client-id\" \"client-secret\" \"TopReels\"", NAVER + "loginWithNaverKT", NAVER + "getNaverUserInfo");
        assertPrinted(out, "OnNaverLoginListener.onLoginError(\"The user did not sign in to Naver.\")",
                "OnNaverUserInfoListener.onError(\"No access token: log in first.\")");
    }

    @Test
    public void tiktokLoginRequestAndRedirect() throws Exception {
        // With no redirect in the activity's intent, init prints nothing.
        assertTrue(run(TIKTOK + "initTiktokKT \"topreels://auth\"").isEmpty());
        // Login starts an intent for the TikTok app package, carrying scope, client key and
        // redirect URI as extras; the redirect URI is percent-encoded in the printed intent URI.
        assertPrinted(run(TIKTOK + "loginWithTiktokKT \"client-key\" \"topreels://auth\" \"verifier\""),
                "package=com.zhiliaoapp.musically;", "S.scope=user.info.basic;", "S.client_key=client-key;", "S.redirect_uri=topreels%3A%2F%2Fauth;");

        // The intent line puts the redirect into the activity, and init then reads the code from
        // it.
        assertPrinted(run("intent topreels://auth?code=abc123&state=s", TIKTOK + "initTiktokKT \"topreels://auth\""),
                "OnTiktokLoginListener.onLoginSuccess(\"abc123\")");
    }

    @Test
    public void tiktokRedirectWithoutACode() throws Exception {
        run(TIKTOK + "loginWithTiktokKT \"client-key\" \"topreels://auth\" \"verifier\"");

        // An error parameter becomes the error message, and an empty code gives a null message. A
        // redirect with another scheme calls no listener at all.
        assertPrinted(run("intent topreels://auth?error=access_denied", TIKTOK + "initTiktokKT \"topreels://auth\""),
                "OnTiktokLoginListener.onLoginError(\"access_denied\")");
        assertPrinted(run("intent topreels://auth?code=", TIKTOK + "initTiktokKT \"topreels://auth\""), "OnTiktokLoginListener.onLoginError(null)");
        assertFalse(run("intent otherapp://auth?code=abc", TIKTOK + "initTiktokKT \"topreels://auth\"").contains("OnTiktokLoginListener"));
    }
}
