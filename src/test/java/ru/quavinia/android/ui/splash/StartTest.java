package ru.quavinia.android.ui.splash;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class StartTest extends AppTestCase {

    @Test
    public void withoutCredentialsTheLauncherOpensTheLoginScreen() {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity next = followStarted();
        assertEquals(IndexActivity.class, next.getClass());
    }

    @Test
    public void aSignedInUserGoesToTheSearchTab() {
        signIn("anna", "password");
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity next = followStarted();
        assertEquals(NavigationActivity.class, next.getClass());
        System.out.println(visibleTexts(next.getWindow().getDecorView()));
    }
}
