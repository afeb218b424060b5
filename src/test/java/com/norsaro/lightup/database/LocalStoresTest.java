/*
 * Tests of the local database services, each on a new Robolectric App whose DaoFactory instance
 * and installation id are reset by reflection after every test. Most tests write through one
 * service instance and read back through a new one. clearTable is checked for what it empties and
 * what it keeps, and the keyword test builds its own in-memory ORMLite table outside DaoFactory.
 */
package com.norsaro.lightup.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norsaro.lightup.database.service.LanguageService;
import com.norsaro.lightup.database.service.NotificationService;
import com.norsaro.lightup.database.service.PreferencesService;
import com.norsaro.lightup.database.service.TutorialService;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.model.CreateDate;
import com.norsaro.lightup.model.Keyword;
import com.norsaro.lightup.model.Language;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.util.InstallationUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local database jobs: the cached signed-in user, the installation id, and the key-value stores
 * (preferences, tutorial, notifications, languages) with DaoFactory.clearTable.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    /**
     * Every test gets a new App, whose onCreate initialises the DaoFactory singleton (which refuses a
     * second initialisation); InstallationUtil caches the id for the life of the process. Forget both,
     * as a new process would.
     */
    @After
    public void forgetProcessState() throws Exception {
        setStatic(DaoFactory.class, "sInstance", null);
        setStatic(InstallationUtil.class, "sID", null);
    }

    @Test
    public void signedInUserIsSavedAndReadBack() {
        User user = user(7, "nova");
        // The lights, gender and date make the equality check cover more than the id and names.
        user.setLights(42);
        user.setGender(User.Gender.FEMALE);
        CreateDate joined = new CreateDate();
        joined.setTimeStamp(1400000000L);
        user.setDate(joined);

        new UserService().save(user);

        // Depends on User.equals comparing the fields set above.
        assertEquals(user, new UserService().get());
    }

    @Test
    public void savingAnotherUserReplacesTheCachedOne() {
        UserService service = new UserService();
        service.save(user(7, "nova"));
        service.save(user(8, "vega"));

        // The second save replaces the first: count is 1, not 2, and the id is 8.
        assertEquals(8, service.get().getId());
        assertEquals(1, service.count());
    }

    @Test
    public void noUserIsCachedBeforeTheFirstSaveNorAfterClearTable() {
        assertNull(new UserService().get());

        new UserService().save(user(7, "nova"));
        // clearTable also drops the cached user, so get returns null as it did before the first
        // save.
        DaoFactory.getInstance().clearTable();

        assertNull(new UserService().get());
    }

    @Test
    public void installationIdIsMadeOnceAndThenStays() throws Exception {
        String id = InstallationUtil.id();

        // Only non-emptiness is checked; the id's format is not.
        assertFalse(id.isEmpty());
        assertEquals(id, InstallationUtil.id());
        // The id is also stored under the INSTALLATION preference, so it can be read back after
        // sID is reset below.
        assertEquals(id, new PreferencesService().get(PreferencesService.Keys.INSTALLATION));

        setStatic(InstallationUtil.class, "sID", null); // as after a restart
        assertEquals(id, InstallationUtil.id());
    }

    @Test
    public void preferencesKeepTheirValues() {
        PreferencesService preferences = new PreferencesService();
        // put takes the key as a string while get takes the enum, so the name must match the
        // enum's name.
        preferences.put(PreferencesService.Keys.REGISTER.name(), "gcm-registration-id");

        assertEquals("gcm-registration-id", new PreferencesService().get(PreferencesService.Keys.REGISTER));
        // A key never set reads as the empty string, not null.
        assertEquals("", new PreferencesService().get(PreferencesService.Keys.EMAIL));
    }

    @Test
    public void tutorialsShowUntilTurnedOff() {
        TutorialService tutorial = new TutorialService();
        assertTrue(tutorial.isShowTutorial());
        assertTrue(tutorial.isShowFeed());

        tutorial.setShowFeed(false);
        assertFalse(new TutorialService().isShowFeed());
        // Turning one tutorial off leaves the others on.
        assertTrue(new TutorialService().isShowMenu());

        tutorial.setShowFeed(true);
        assertTrue(new TutorialService().isShowFeed());
    }

    @Test
    public void notificationsAreOnUntilTurnedOff() {
        NotificationService notifications = new NotificationService();
        assertTrue(notifications.isComments());

        notifications.setLights(false);
        assertFalse(new NotificationService().isLights());
        assertTrue(new NotificationService().isComments());

        notifications.setLights(true);
        assertTrue(new NotificationService().isLights());
    }

    @Test
    public void languagesAreKeptWithAllLanguagesAdded() throws Exception {
        // addAll is expected to add an "All Languages" entry with id 0, so two given languages
        // give three stored.
        new LanguageService().addAll(Arrays.asList(language(1, "Korean"), language(2, "English")));

        List<Language> stored = new LanguageService().getLanguages();

        assertEquals(3, stored.size());
        // contains depends on Language.equals matching the id and name set by language().
        assertTrue(stored.contains(language(0, "All Languages")));
        assertTrue(stored.contains(language(1, "Korean")));
        assertTrue(stored.contains(language(2, "English")));
    }

    @Test
    public void clearTableEmptiesPreferencesNotificationsAndLanguagesButKeepsTutorials() throws Exception {
        new PreferencesService().put(PreferencesService.Keys.REGISTER.name(), "gcm-registration-id");
        new NotificationService().setLights(false);
        // An empty list is still expected to store the "All Languages" entry, so the later
        // emptiness check shows clearTable removed it.
        new LanguageService().addAll(new ArrayList<Language>());
        new TutorialService().setShowFeed(false);

        DaoFactory.getInstance().clearTable();

        assertEquals("", new PreferencesService().get(PreferencesService.Keys.REGISTER));
        assertTrue(new NotificationService().isLights());
        assertTrue(new LanguageService().getLanguages().isEmpty());
        // Tutorial flags survive clearTable, unlike the other stores.
        assertFalse(new TutorialService().isShowFeed());
    }

    @Test
    public void aKeywordIsStoredAndReadBack() throws Exception {
        // A null path gives an in-memory SQLite database, so this table exists only for this test.
        ConnectionSource source = new AndroidConnectionSource(SQLiteDatabase.create(null));
        TableUtils.createTable(source, Keyword.class);
        Dao<Keyword, Long> keywords = DaoManager.createDao(source, Keyword.class);
        Keyword keyword = new Keyword();
        keyword.setId(3);
        keyword.setKeyword("sunrise");

        keywords.create(keyword);

        // The Dao's id type is Long, hence 3L; the id set by setId is the key it is found by.
        assertEquals(keyword, keywords.queryForId(3L));
    }

    private static User user(long id, String heroName) {
        User user = new User();
        user.setId(id);
        user.setHeroName(heroName);
        user.setFirstName("First");
        user.setLastName("Last");
        return user;
    }

    private static Language language(int id, String name) {
        Language language = new Language();
        language.setId(id);
        language.setName(name);
        return language;
    }

    /**
     * The named field must exist on that exact class, or getDeclaredField throws
     * NoSuchFieldException.
     */
    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
