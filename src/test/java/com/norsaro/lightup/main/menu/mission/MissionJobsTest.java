/*
 * Tests the mission screens under Robolectric against the test server's store. It covers the
 * MISSION tab's list, MissionDetailActivity with its pictures and participation counts, and taking
 * part through BroadcastActivity, the gallery PictureActivity and ProcessActivity before the post.
 * Tests start with me(), which creates and signs in nova, then openDetail starts the detail screen
 * directly with a Mission parsed from the server's /missions/five answer. detailScreen reads the
 * fragment in the detail's container, participation counts and reward badges are read from the
 * MissionHelper singleton, and waitForDialog finds the pop-up answering a post.
 */
package com.norsaro.lightup.main.menu.mission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.lightup.AppTestCase;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.main.menu.broadcast.BroadcastActivity;
import com.norsaro.lightup.main.menu.picture.PictureActivity;
import com.norsaro.lightup.main.menu.picture.ProcessActivity;
import com.norsaro.lightup.model.Mission;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.stub.Store;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Missions: the list, a mission's detail and taking part.
 */
public class MissionJobsTest extends AppTestCase {

    @Test
    public void missionListShowsTheServersMissionsAndOpensOne() throws Exception {
        // The list is reached through the bottom bar: wait for the menu, tap the mission icon,
        // wait for the fragment tagged MISSION, then for an adapter holding the 5 missions the
        // store serves.
        me();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitFor(() -> main.getMenu() != null);
        main.findViewById(R.id.missionImageView).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("MISSION") != null);
        View screen = main.getSupportFragmentManager().findFragmentByTag("MISSION").getView();
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        // The row is built straight from the adapter outside the list, so its texts can be read
        // and its own click handling tried without the list laying it out; index 1 is the mission
        // with id 2.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Clean Streets", ((TextView) second.findViewById(R.id.missionTitleTextView)).getText().toString());
        assertEquals("Green Hands", ((TextView) second.findViewById(R.id.missionCompanyTextView)).getText().toString());
        second.performClick();
        // The detail's intent extra carries the Mission parcel, whose id must match the row
        // tapped.
        MissionDetailActivity detail = (MissionDetailActivity) follow(main);
        assertEquals(2, ((Mission) detail.getIntent().getParcelableExtra("mission")).getId());
        assertEquals("Clean Streets", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void missionWithoutPicturesIsListedAndItsDetailShows() throws Exception {
        // Mission 2's detail and list pictures are emptied before anything loads, so both its row
        // and its detail must cope with no images; the detail pager then has 0 pages.
        Store.Mission clean = server.store.mission(2);
        clean.imageIds.clear();
        clean.listImageIds.clear();
        Store.User me = me();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitFor(() -> main.getMenu() != null);
        main.findViewById(R.id.missionImageView).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("MISSION") != null);
        ListView list = main.getSupportFragmentManager().findFragmentByTag("MISSION").getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Clean Streets", ((TextView) second.findViewById(R.id.missionTitleTextView)).getText().toString());

        // Index 1 of the server's answer is the same mission 2.
        MissionDetailActivity detail = openDetail(me, 1);
        assertEquals(0, ((ViewPager) detailScreen(detail).findViewById(R.id.missionImageViewPager)).getAdapter().getCount());

        callAs(me, "POST", "/stories", "content=First&mission_id=2"); // taking part again reaches no reward
        detailScreen(detail).findViewById(R.id.participateButton).performClick();
        BroadcastActivity post = (BroadcastActivity) follow(detail);
        ((EditText) post.findViewById(R.id.contentEditText)).getText().append(" Again");
        post.findViewById(R.id.postButton).performClick();
        assertEquals(App.getContext().getString(R.string.dialog_mission_participated),
                ((TextView) waitForDialog().findViewById(R.id.dialogTitleTextView)).getText().toString());
    }

    @Test
    public void missionWithTwoRewardsShowsTwoRewardBadges() throws Exception {
        Store.User me = me();
        server.store.badges.removeIf(badge -> badge.id == 3); // Daily Light Gold
        MissionDetailActivity detail = openDetail(me, 0);
        List<ImageView> badges = new ArrayList<>();
        List<ImageView> locks = new ArrayList<>();
        // Three badge slots start invisible, each with a lock view; with badge 3 gone from the
        // store, the second slot must turn visible and the third stay invisible.
        for (int i = 0; i < 3; i++) {
            badges.add(new ImageView(detail));
            badges.get(i).setVisibility(View.INVISIBLE);
            locks.add(new ImageView(detail));
        }
        MissionHelper.getInstance().setBadgePhotoFromImageView(badges, locks);
        // The slots are read only after the pending server answers have been waited for.
        waitForAnswers();

        assertEquals(View.VISIBLE, badges.get(1).getVisibility());
        assertEquals(View.INVISIBLE, badges.get(2).getVisibility());
    }

    @Test
    public void missionDetailShowsPicturesDescriptionAndParticipation() throws Exception {
        Store.User me = me();
        Store.User sol = createUser("sol@example.com", "secret12", "Sol");
        // Sol posts twice and nova once in mission 1, so the count for everyone is 3 stories, not
        // 2 people, and nova's own count is 1.
        callAs(sol, "POST", "/stories", "content=Done&mission_id=1");
        callAs(sol, "POST", "/stories", "content=Again&mission_id=1");
        callAs(me, "POST", "/stories", "content=Mine&mission_id=1");

        MissionDetailActivity detail = openDetail(me, 0);
        View screen = detailScreen(detail);
        assertEquals("Share one good thing that happened today.",
                ((TextView) screen.findViewById(R.id.descriptionTextView)).getText().toString());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.missionImageViewPager)).getAdapter().getCount());
        assertEquals(1, MissionHelper.getInstance().getPartakeMe());
        assertEquals(3, MissionHelper.getInstance().getPartakeAll());
    }

    @Test
    public void takingPartPostsAProcessedPictureAndEarnsTheFirstBadge() throws Exception {
        Store.User me = me();
        // Two gallery files; the grid's order is not assumed, and positionOf finds the one to be
        // posted.
        File photo = galleryPicture("IMG_1.jpg");
        galleryPicture("IMG_2.jpg");
        MissionDetailActivity detail = openDetail(me, 0);
        detailScreen(detail).findViewById(R.id.participateButton).performClick();
        BroadcastActivity post = (BroadcastActivity) follow(detail);
        EditText content = post.findViewById(R.id.contentEditText);
        // Opened from a mission, the posting screen comes prefilled with the mission's tag.
        assertEquals("#dailylight", content.getText().toString());

        post.findViewById(R.id.pictureImageView).performClick();
        PictureActivity picture = (PictureActivity) follow(post);
        AdapterView<?> grid = picture.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        int mine = positionOf(grid, photo);
        tap(grid, mine);
        // With exactly two cells, 1 - mine is the other picture; choosing it as well is refused
        // with the mission's upload limit message, so a mission post takes one picture.
        tap(grid, 1 - mine);
        assertEquals(App.getContext().getString(R.string.msg_picture_upload_limit_mission), ShadowToast.getTextOfLatestToast());

        picture.findViewById(R.id.broadcastImageView).performClick();
        ProcessActivity process = (ProcessActivity) follow(picture);
        ImageView shown = process.findViewById(R.id.pictureImageView);
        waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().isMutable()); // the stamped copy, not the decoded file
        process.findViewById(R.id.doneButton).performClick();
        waitFor(process::isFinishing);
        // The result's picture_url names the processed file, which must differ from the gallery
        // file so the upload carries the stamped copy.
        File processed = new File(shadowOf(process).getResultIntent().getStringExtra("picture_url"));
        assertFalse(processed.equals(photo));
        // Each finished screen's result is handed back by hand, innermost first: process to
        // picture, then picture to the posting screen, which then holds one picture.
        returnTo(picture, process);
        waitFor(picture::isFinishing);
        returnTo(post, picture);
        assertEquals(1, ((ViewGroup) post.findViewById(R.id.pictureLayout)).getChildCount());

        content.getText().append(" Good news");
        post.findViewById(R.id.postButton).performClick();
        Dialog badge = waitForDialog();
        // stories.get(0) is the one story this test posts, checked for mission id 1, the tag plus
        // appended text, and the processed file's bytes as its first image.
        Store.Story story = server.store.stories.get(0);
        assertEquals(Integer.valueOf(1), story.missionId);
        assertEquals("#dailylight Good news", story.content);
        assertArrayEquals(Files.readAllBytes(processed.toPath()), server.store.image(story.imageIds.get(0)).bytes);
        assertEquals(App.getContext().getString(R.string.dialog_new_badge),
                ((TextView) badge.findViewById(R.id.dialogTitleTextView)).getText().toString());
        assertEquals(1, server.store.badgeOwnerships.get(0).badgeId);

        // The pop-up's positive button finishes the posting screen; once its result is back, the
        // wait lasts until the detail's own count reads 1.
        badge.findViewById(R.id.dialogPositiveButtonImageView).performClick();
        waitFor(post::isFinishing);
        returnTo(detail, post);
        waitFor(() -> MissionHelper.getInstance().getPartakeMe() == 1);
    }

    @Test
    public void takingPartWithoutReachingARewardSaysParticipated() throws Exception {
        Store.User me = me();
        // A participation posted first through the API makes this one the second, so no reward is
        // reached and nova's own count goes to 2.
        callAs(me, "POST", "/stories", "content=First&mission_id=1");
        MissionDetailActivity detail = openDetail(me, 0);
        detailScreen(detail).findViewById(R.id.participateButton).performClick();
        BroadcastActivity post = (BroadcastActivity) follow(detail);
        ((EditText) post.findViewById(R.id.contentEditText)).getText().append(" Second time");
        post.findViewById(R.id.postButton).performClick();

        Dialog participated = waitForDialog();
        assertEquals(App.getContext().getString(R.string.dialog_mission_participated),
                ((TextView) participated.findViewById(R.id.dialogTitleTextView)).getText().toString());
        assertEquals(1, server.store.badgeOwnerships.size()); // only the first time's
        participated.findViewById(R.id.dialogPositiveButtonImageView).performClick();
        waitFor(post::isFinishing);
        returnTo(detail, post);
        waitFor(() -> MissionHelper.getInstance().getPartakeMe() == 2);
    }

    // ---- helpers

    private static Store.User me() throws Exception {
        // Every test signs in as nova; the returned user lets a test act as nova through callAs.
        Store.User me = createUser("nova@example.com", "secret12", "Nova");
        signIn("nova@example.com", "secret12");
        return me;
    }

    /** The detail of the server's mission at the index, as the mission list hands it over, once shown. */
    private static MissionDetailActivity openDetail(Store.User me, int index) throws Exception {
        // The /missions/five array is wrapped under a data key and parsed by the app's own
        // ResponseDataManager.dataToList, and the Mission at the index is put in the bundle the
        // detail intent carries.
        JSONObject answer = new JSONObject().put("data", new JSONArray(callAs(me, "GET", "/missions/five", null)));
        Bundle args = new Bundle();
        args.putParcelable("mission", ResponseDataManager.dataToList(answer, Mission.class).get(index));
        MissionDetailActivity detail = Robolectric.buildActivity(MissionDetailActivity.class,
                AppIntentFactory.get(AppIntentFactory.Keys.MISSION_DETAIL, args)).setup().visible().get();
        // The container turning visible is taken as the detail having loaded; index must be within
        // the answer's missions, and 0 and 1 are used here.
        waitFor(() -> detailScreen(detail).findViewById(R.id.container).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static View detailScreen(Activity detail) {
        // Reads the fragment held in the detail's container view, where the mission content is
        // shown.
        return ((MissionDetailActivity) detail).getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The pop-up that answers the post (not the "please wait"). */
    private static Dialog waitForDialog() throws Exception {
        // The type check skips other dialogs such as the progress one, and isShowing keeps an
        // already dismissed pop-up from matching.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopUpDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the grid cell at the position. */
    private static void tap(AdapterView<?> view, int position) {
        // A cell view is built from the adapter and clicked with the adapter's item id, so the tap
        // works whether or not the grid has laid out its children.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
    }

    /** Where the gallery grid shows the file. */
    private static int positionOf(AdapterView<?> grid, File file) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is a MediaStore cursor row, and the file is matched by its DATA path;
            // a file not found fails the test rather than giving a position.
            Cursor cursor = (Cursor) grid.getAdapter().getItem(i);
            if (file.getPath().equals(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))) {
                return i;
            }
        }
        throw new AssertionError(file + " is not in the gallery");
    }
}
