package com.lornerel.account;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lornerel.R;
import com.lornerel.host.AppHost;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.host.StandIns;
import com.lornerel.ui.MainActivity;


import java.io.IOException;


import standin.Backend;
import standin.Store;

/** Set-up shared by the account tests: members on the stand-in, logging in. */
final class Accounts {

    private Accounts() {
    }

    /** The backend at its seed. */
    static Backend start() {
        return StandIns.backend();
    }

    /** A metric member in UTC on the stand-in, owning a baby for each name. */
    static Store.Member member(Backend backend, String email, String password, String... babies) {
        Store.Member member = backend.store().createMember(email, password, "Ann", "metric", "UTC");
        for (String name : babies) {
            JsonObject baby = new JsonObject();
            baby.addProperty("name", name);
            baby.addProperty("gender", "FEMALE");
            baby.addProperty("birthDate", "2024-01-02 00:00:00");
            backend.store().createBaby(member.id, baby);
        }
        return member;
    }

    /** The member's first baby invites the e-mail, as the member's own app would. */
    static void invite(Backend backend, Store.Member member, String email) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("babyId", backend.store().babies().stream().filter(b -> b.ownerId() == member.id)
                .findFirst().orElseThrow().id());
        body.addProperty("inviteeEmail", email);
        Session.post(backend, member, "invitation/v1/create", body);
    }

    /** Starts the app from its launcher and opens the log-in form. */
    static AppHost openLogIn() {
        AppHost host = AppHost.launch();
        Screen.tap(host.top(), R.id.login_btn);
        host.settle();
        return host;
    }

    /** Logs the member in through the log-in form; the app then shows MainActivity. */
    static AppHost loggedIn(String email, String password) throws InterruptedException {
        AppHost host = openLogIn();
        logIn(host, email, password);
        host.waitForActivity(MainActivity.class);
        return host;
    }

    /** Opens a screen of the app from the one on top, as its buttons do. */
    static <T extends Activity> T open(AppHost host, Intent intent, Class<T> type) throws InterruptedException {
        host.top().startActivity(intent);
        return host.waitForActivity(type);
    }

    /** Types the e-mail and password into the log-in form and taps Log in. */
    static void logIn(AppHost host, String email, String password) {
        Activity landing = host.top();
        Screen.type(landing, R.id.email_input, email);
        Screen.type(landing, R.id.password_input, password);
        Screen.tap(landing, R.id.login_btn);
        host.settle();
    }
}
