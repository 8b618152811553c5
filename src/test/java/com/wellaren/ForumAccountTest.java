/*
 * Drives ForumAccountFragment inside MainActivity, and once in a plain activity, and checks which
 * rows its account and forum cards show, what each row starts, and how sign-in, sign-out, refresh
 * and search behave. Tests set credentials or module config, open the forum from the drawer, then
 * wait on the cards because their content loads in the background. Child 0 of a card is its header
 * and every later child is a labelled row, and host redirects view lookups when the fragment lives
 * outside MainActivity.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.islamweb.franais.app1.R;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.forum.account.ForumAccountFragment;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What ForumAccountFragment does, and its rules, against the forum stand-in (forum.properties). */
public class ForumAccountTest extends AppTest {

    /**
     * The live forum module object; tests change its config and read its user and sign-in state in
     * place.
     */
    private ForumModule account() {
        return app.forumManager.getModule(FORUM_ID);
    }

    /**
     * Writes the pair the fragment reads on load: called before openForum it makes the first load
     * sign in, called after it only a reload does.
     */
    private void storeCredentials(String userName, String password) {
        app.credentialStore.setUserName(account(), userName);
        app.credentialStore.setPassword(account(), password);
    }

    private void openForum() {
        start();
        pick(FORUM);
        // Waits on the forum card, which the tests treat as the sign that the background load has
        // bound the cards.
        waitUntil(() -> card(R.id.card_forum).getVisibility() == View.VISIBLE);
    }

    /** Refreshes from the menu and waits for the new cards. */
    private void refresh() {
        // The reload counts as done only when getCard returns a different object, so this relies
        // on each load binding new cards rather than changing the old ones.
        b_2 shown = card(R.id.card_account).getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> card(R.id.card_account).getCard() != shown);
    }

    /** The activity that holds the fragment when it is not MainActivity. */
    private Activity host;

    private CardViewNative card(int id) {
        return (host != null ? host : activity).findViewById(id);
    }

    private View header() {
        return card(R.id.card_account).getChildAt(0);
    }

    /**
     * Starts at child 1 to skip the header, so a card holding only its header gives an empty list;
     * labels keep their on-screen order, so comparisons check order as well.
     */
    private List<String> rows(int cardId) {
        List<String> labels = new ArrayList<>();
        CardViewNative card = card(cardId);
        for (int i = 1; i < card.getChildCount(); i++) {
            labels.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return labels;
    }

    private void clickRow(int cardId, int label) {
        CardViewNative card = card(cardId);
        // rows() leaves out the header, so the row's child index is its label's position in that
        // list plus one.
        card.getChildAt(rows(cardId).indexOf(app.getString(label)) + 1).performClick();
    }

    private List<String> strings(int... ids) {
        List<String> strings = new ArrayList<>();
        for (int id : ids) {
            strings.add(app.getString(id));
        }
        return strings;
    }

    private Intent nextStarted(Class<?> screen) {
        // Takes the next intent started through the application and removes it from the shadow's
        // queue, so each call checks the next screen in turn.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // 0 is the fallback when the extra is missing, so a screen started without the module id
        // fails here.
        assertEquals(FORUM_ID, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void signedOutCardsOfferSignInAndSignUp() {
        openForum();
        assertEquals(strings(R.string.sign_in, R.string.sign_up), rows(R.id.card_account));
        assertEquals(strings(R.string.statistics), rows(R.id.card_forum));
        assertEquals(app.getString(R.string.account), ((TextView) header().findViewById(R.id.card_header_title)).getText());
        ImageView avatar = header().findViewById(R.id.card_header_ico);
        // No user, so the header shows the bundled light default avatar instead of a loaded image.
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        ProgressBar progress = activity.findViewById(R.id.progress);
        assertEquals(View.GONE, progress.getVisibility());

        clickRow(R.id.card_account, R.string.sign_in);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Sign in is started for a result with request code 3, and sign up below with 7; both go
        // through the activity rather than the application.
        assertEquals(3, signIn.requestCode);
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        clickRow(R.id.card_account, R.string.sign_up);
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, signUp.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(FORUM_ID, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void storedCredentialsSignInAndEachRowOpensItsScreen() {
        storeCredentials("amina", "amina-pass");
        openForum();
        assertEquals(strings(R.string.messages, R.string.profile, R.string.sign_out), rows(R.id.card_account));
        assertEquals(strings(R.string.people, R.string.statistics), rows(R.id.card_forum));
        assertEquals("amina", ((TextView) header().findViewById(R.id.card_header_title)).getText());
        SimpleDraweeView avatar = header().findViewById(R.id.card_header_ico);
        assertEquals(account().user.avatarUrl, avatar.getController().uri.toString());
        // The image itself loads in the background, so the test waits for a drawable.
        waitUntil(() -> avatar.getDrawable() != null);

        clickRow(R.id.card_account, R.string.messages);
        nextStarted(ForumMessageActivity.class);
        clickRow(R.id.card_account, R.string.profile);
        Intent profile = nextStarted(ForumProfileActivity.class);
        assertEquals("amina", profile.getStringExtra("ARG_USER_NAME"));
        // The profile row opens the signed-in user's own profile: name amina and id 1, as the
        // server reports them.
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
        clickRow(R.id.card_forum, R.string.people);
        nextStarted(ForumPeopleActivity.class);
        clickRow(R.id.card_forum, R.string.statistics);
        nextStarted(ForumStatisticsActivity.class);
    }

    @Test
    public void darkThemePicksTheDarkLayoutsAndAvatar() {
        // Set before openForum so the screen is built with the dark theme from the start.
        app.config.theme.PrimaryBgColor = "DARK";
        openForum();
        int dark = app.getResources().getColor(R.color.theme_dark_title);
        assertEquals(dark, ((TextView) header().findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(dark, ((TextView) card(R.id.card_account).getChildAt(1).findViewById(R.id.row_label)).getCurrentTextColor());
        ImageView avatar = header().findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_dark, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refreshAndResult111Reload() {
        openForum();
        // Stored after the screen opened, so the first load was signed out and only the refresh
        // below signs in.
        storeCredentials("amina", "amina-pass");
        refresh();
        assertEquals(strings(R.string.messages, R.string.profile, R.string.sign_out), rows(R.id.card_account));

        // Turning off messages on the live config removes the messages row at the next load.
        account().config.messageEnabled = "0";
        b_2 shown = card(R.id.card_account).getCard();
        // Request code 111 with RESULT_OK, delivered straight to the fragment in content_frame,
        // reloads the cards just as the refresh item does.
        activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(111, Activity.RESULT_OK, null);
        waitUntil(() -> card(R.id.card_account).getCard() != shown);
        assertEquals(strings(R.string.profile, R.string.sign_out), rows(R.id.card_account));
    }

    @Test
    public void refreshIsIgnoredWhileALoadRuns() {
        openForum();
        ProgressBar progress = activity.findViewById(R.id.progress);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The progress bar shows while the load runs, then fades out.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Hidden by hand so that a second load, if one started, would show it again.
        progress.setVisibility(View.GONE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Still hidden: the click during the running load started nothing.
        assertEquals(View.GONE, progress.getVisibility());
        // Shown again so the wait below ends only when the first load finishes, which keeps that
        // load from running past the test.
        progress.setVisibility(View.VISIBLE);
        waitUntil(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void searchOpensForumSearchWithTheQuery() {
        openForum();
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        ((SearchView) search.getActionView()).setQuery("zakat", true);
        assertEquals("zakat", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void searchItemRule() {
        // Black icons on a light action bar.
        app.config.theme.ActionBarBgColor = "#FFEB3B";
        openForum();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());

        // No search for a signed-out guest where guests have no access.
        server.stop();
        // A fresh Config replaces the whole module config, so only guestAccess is set and every
        // other option takes the Config defaults.
        ForumModule.Config config = new ForumModule.Config();
        config.guestAccess = "0";
        account().config = config;
        // start() builds a second MainActivity and replaces activity, so the menu read below is
        // the new screen's; the test expects the forum card to show even with the server stopped.
        openForum();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void peopleAndSignUpRules() {
        openForum();
        // Config changes on the live module survive refresh(), so the reload applies them.
        account().config.guestMemberList = "1";
        refresh();
        assertEquals(strings(R.string.people, R.string.statistics), rows(R.id.card_forum));
        account().config.restricted = "1";
        account().config.signUpEnabled = "0";
        refresh();
        // restricted 1 hides people again even though guestMemberList is still 1, and
        // signUpEnabled 0 drops the sign-up row.
        assertEquals(strings(R.string.statistics), rows(R.id.card_forum));
        assertEquals(strings(R.string.sign_in), rows(R.id.card_account));
    }

    @Test
    public void signOutAsksThenSignsOutOnTheServer() {
        storeCredentials("amina", "amina-pass");
        openForum();
        // Kept before sign-out, which clears the manager's cookies, to check afterwards that the
        // server ended that session.
        List<String> sessionCookies = app.forumManager.cookies;

        clickRow(R.id.card_account, R.string.sign_out);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sign_out_prompt), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(account().isSignedIn());
        assertEquals("amina", app.credentialStore.getUserName(account()));

        clickRow(R.id.card_account, R.string.sign_out);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming signs out locally at once and clears both stored credentials; the manager's
        // session and cookies are cleared too.
        assertFalse(account().isSignedIn());
        assertNull(app.credentialStore.getUserName(account()));
        assertNull(app.credentialStore.getPassword(account()));
        waitUntil(() -> card(R.id.card_account).getVisibility() == View.VISIBLE);
        assertEquals(strings(R.string.sign_in, R.string.sign_up), rows(R.id.card_account));
        assertNull(app.forumManager.session);
        assertNull(app.forumManager.cookies);

        // The server ended the session: its cookie no longer gets a member.
        app.forumManager.cookies = sessionCookies;
        try {
            // Called directly on the test thread with the old cookies; a null user shows the
            // server no longer knows that session, and any exception fails the test.
            app.forumManager.loadUser(FORUM_ID);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
        assertNull(account().user);
    }

    @Test
    public void signOutInAnotherHost() {
        storeCredentials("amina", "amina-pass");
        // Built by hand with only the module id argument, as any host could build it.
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", FORUM_ID);
        fragment.setArguments(arguments);
        AppCompatActivity other = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, before host is set and the wait below
        // starts polling.
        other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host = other;
        waitUntil(() -> card(R.id.card_account).getVisibility() == View.VISIBLE);
        clickRow(R.id.card_account, R.string.sign_out);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(account().isSignedIn());
        assertNull(app.credentialStore.getUserName(account()));
    }

    @Test
    public void signInScreenSignsInStoresAndRefreshes() {
        openForum();
        clickRow(R.id.card_account, R.string.sign_in);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Runs the sign-in screen with the very intent the fragment asked for, so it gets the
        // module id the fragment passed.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();

        ((EditText) signIn.findViewById(R.id.user_name)).setText("amina");
        ((EditText) signIn.findViewById(R.id.password)).setText("wrong");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // A wrong password ends in the sign_in_failed toast, which comes from background work,
        // hence the wait.
        waitUntil(() -> app.getString(R.string.sign_in_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        assertNull(app.credentialStore.getUserName(account()));

        ((EditText) signIn.findViewById(R.id.password)).setText("amina-pass");
        signIn.findViewById(R.id.sign_in_button).performClick();
        waitUntil(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("amina", app.credentialStore.getUserName(account()));
        assertEquals("amina-pass", app.credentialStore.getPassword(account()));

        // Hands that result back to MainActivity for the request it made; it reaches the fragment,
        // which reloads the cards signed in.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        waitUntil(() -> card(R.id.card_account).getVisibility() == View.VISIBLE);
        assertEquals("amina", ((TextView) header().findViewById(R.id.card_header_title)).getText());
        assertEquals(strings(R.string.messages, R.string.profile, R.string.sign_out), rows(R.id.card_account));
    }
}
