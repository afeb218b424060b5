/*
 * Exercises the exchange (donation) screens under Robolectric against the test server's store.
 * Each test first builds a signed-in user holding a set number of lights with meWithLights. It
 * then opens the EXCHANGE tab with openExchange, taps a cause with openCause, and donates with
 * donate, which waits for the next pop-up and checks the store's donation count. Assertions read
 * the lights label on the main and detail screens, the dialog titles and messages, and the used
 * lights kept both locally and on the server.
 */
package com.norsaro.lightup.main.menu.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.dialog.MissionPopUpDialog;
import com.norsaro.lightup.main.dialog.NewBadgePopUpDialog;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ExchangeJobsTest extends AppTestCase {

    /**
     * Set by openExchange and read by openCause, so openCause only works after openExchange has
     * run.
     */
    private MainActivity main;
    private ExchangeFragment exchange;

    /** Me, signed in, with the given number of lights from a friend on my stories. */
    private static Store.User meWithLights(int lights) throws Exception {
        Store.User me = createUser("me@example.com", "secret12", "Mehero");
        Store.User friend = createUser("friend@example.com", "secret12", "Friendhero");
        // One story per light: for lights = 12 the friend lights 12 different stories once each,
        // so the available total equals the argument; lights = 0 posts nothing.
        for (int i = 0; i < lights; i++) {
            callAs(friend, "POST", "/stories/" + postStory(me, "Story " + i).id + "/lights", null);
        }
        // Signing in comes after the setup calls, leaving the app signed in as me rather than as
        // the friend.
        signIn("me@example.com", "secret12");
        return me;
    }

    /** Main screen, bottom bar EXCHANGE, the first page of causes loaded. */
    private void openExchange() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Each wait covers an asynchronous step: the menu, then the fragment tagged EXCHANGE after
        // the bottom bar tap, then a non-empty first page of causes.
        waitFor(() -> main.getMenu() != null);
        main.findViewById(R.id.exchangeImageView).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("EXCHANGE") != null);
        exchange = (ExchangeFragment) main.getSupportFragmentManager().findFragmentByTag("EXCHANGE");
        waitFor(() -> exchange.getEndlessAdapter() != null && exchange.getEndlessAdapter().getItems().size() > 0);
        // Draining what main has started so far means the next started activity read afterwards is
        // the one the cause tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the feed's first-run tutorial
        }
    }

    private String lightsShown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.lightsAvailableTextView)).getText().toString();
    }

    /** Taps the cause with the given title and opens its detail screen. */
    private ExchangeDetailActivity openCause(String title) throws Exception {
        ListView list = exchange.getEndlessView().getRefreshableView();
        int index = 0;
        // Linear search by title over the loaded items, so the title must already be on a loaded
        // page.
        while (!exchange.getEndlessAdapter().getItem(index).getTitle().equals(title)) {
            index++;
        }
        // ListView positions count header views while adapter indexes do not; with one header,
        // index 3 is clicked as position 4 with id 3.
        list.performItemClick(null, list.getHeaderViewsCount() + index, index);
        return (ExchangeDetailActivity) follow(main);
    }

    private static Dialog donate(ExchangeDetailActivity detail, int donationsAfter) throws Exception {
        // The dialog shown before the tap is kept so the wait ends only on a new PopUpDialog, not
        // on one left from an earlier donation.
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.exchangeButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PopUpDialog);
        // donationsAfter is the store's running total, not this call's delta: a test's second
        // donation expects 2, and a refused one expects the count unchanged.
        assertEquals(donationsAfter, server.store.userDonations.size());
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogTitleTextView)).getText().toString();
    }

    @Test
    public void exchangeListsCausesPagedAndMyAvailableLights() throws Exception {
        meWithLights(12);
        // 17 causes at price 5 join what the store already holds; the list first shows a page of
        // 15, and selecting row 14, the last, brings the next page for a total of 20 with Clean
        // water last.
        for (int i = 0; i < 17; i++) {
            Store.Donation d = new Store.Donation();
            d.id = server.store.nextId++;
            d.title = "Cause " + i;
            d.price = 5;
            d.imageIds.add(6);
            d.logoIds.add(5);
            server.store.donations.add(d);
        }
        openExchange();
        assertEquals("12", lightsShown(main));
        assertEquals(15, exchange.getEndlessAdapter().getItems().size());
        exchange.getEndlessView().getRefreshableView().setSelection(14);
        waitFor(() -> exchange.getEndlessAdapter().getItems().size() == 20);
        assertEquals("Clean water", exchange.getEndlessAdapter().getItem(19).getTitle());
    }

    @Test
    public void donatingShowsTheBadgeFirstThenTheCauseMessageAndSpendsLights() throws Exception {
        Store.User me = meWithLights(25);
        openExchange();
        ExchangeDetailActivity detail = openCause("Clean water");
        assertEquals("25", lightsShown(detail));

        // 25 lights dropping to 15 after one donation means Clean water costs 10; the second
        // donation leaves 5, so 20 lights are used in total.
        Dialog first = donate(detail, 1);
        // The badge pop-up answers the first donation; the second, earning no new badge, is
        // answered by the cause's own message.
        assertTrue(first instanceof NewBadgePopUpDialog);
        assertEquals("You got a new badge!", title(first));
        assertEquals("15", lightsShown(detail));
        first.dismiss();

        Dialog second = donate(detail, 2);
        assertTrue(second instanceof MissionPopUpDialog);
        assertEquals("Thank you for your lights.", title(second));
        assertEquals("5", lightsShown(detail));
        second.dismiss();

        // Back finishes the detail with a result; the used lights are then checked both in the
        // local UserService record and in the server's store.
        detail.onBackPressed();
        assertEquals(20, new UserService().get().getUsedLights());
        assertEquals(20, server.store.usedLightsOf(me.id));
        // Robolectric does not deliver activity results by itself, so the intent main started for
        // result is paired with the detail's result code and intent and handed back by hand, after
        // which main shows the 5 remaining lights.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("5", lightsShown(main));
    }

    // too few lights
    @Test
    public void donatingWithTooFewLightsSaysSo() throws Exception {
        // 5 lights is less than the 10 this cause costs, so no donation is stored (the count stays
        // 0) and the label keeps 5.
        meWithLights(5);
        openExchange();
        ExchangeDetailActivity detail = openCause("Clean water");
        Dialog dialog = donate(detail, 0);
        assertEquals("You do not have enough lights.", ((TextView) dialog.findViewById(R.id.dialogMessageTextView)).getText().toString());
        assertEquals("5", lightsShown(detail));
    }

    // a server error
    @Test
    public void aServerErrorIsShown() throws Exception {
        meWithLights(10);
        openExchange();
        ExchangeDetailActivity detail = openCause("Clean water");
        // The donation with id 1 is removed only after the detail has loaded, so the donate
        // request fails; the refusal's message is shown and the lights stay at 10.
        server.store.donations.removeIf(d -> d.id == 1);
        Dialog dialog = donate(detail, 0);
        assertEquals("No such donation.", ((TextView) dialog.findViewById(R.id.dialogMessageTextView)).getText().toString());
        assertEquals("10", lightsShown(detail));
    }
}
