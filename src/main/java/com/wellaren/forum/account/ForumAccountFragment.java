/*
 * Shows a forum module's account screen as two card lists, one of account actions (sign in, sign
 * up, messages, conversations, profile, sign out) and one of forum destinations (people,
 * statistics), plus a search box in the options menu when browsing is allowed. onActivityCreated
 * finds the module from the ARG_MODULE_ID argument and starts LoadAccountTask, which loads the
 * forum config and the user if they are missing, signing in with stored credentials first when the
 * forum manager has no session. When the task ends, new AccountCardList and BrowseCardList
 * instances are built from the account's current state and placed in the two card views, and the
 * progress bar fades out. The refresh item and a result with request code 111 rerun the same load,
 * while sign-out clears the local user and credentials before SignOutTask ends the server session.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.web.AppFragment;
import com.wellaren.helper.ColorHelper;
import com.wellaren.core.ErrorReporter;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.islamweb.franais.app1.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own search listener: a submitted query opens ForumSearchActivity, while close and
 * text-change events are left to the SearchView's default handling.
 */
public final class ForumAccountFragment extends AppFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Application object, cast in onCreate; the loads, intents and theme checks below read config,
     * forumManager and credentialStore from it, so it must be set before onCreateView runs, which
     * the fragment lifecycle ensures.
     */
    protected ApplicationContext appContext;
    /**
     * Module id from the fragment arguments; passed as ARG_MODULE_ID to every activity this screen
     * opens and to the forum manager's config, user and sign-out calls.
     */
    protected long moduleId;
    /**
     * Assigned in onCreateOptionsMenu; onQueryTextSubmit collapses it after launching a search,
     * and that listener is only attached after this field has been set.
     */
    protected MenuItem searchItem = null;
    /**
     * Card view for the account list; hidden until the first load completes, then given a new list
     * on each reload.
     */
    private CardViewNative accountCard;
    /**
     * Card view for the forum browse list, handled in step with accountCard.
     */
    private CardViewNative forumCard;
    /**
     * Forum module looked up by moduleId; LoadAccountTask fills its config and user and every card
     * builder reads it, so the rows shown reflect whatever state it holds when a load ends.
     */
    private ForumModule account;
    /**
     * Most recent load task; the refresh item reads its status so a second load is not started
     * while one is still running.
     */
    private LoadAccountTask loadTask;
    private SearchView searchView;

    /**
     * Hides the progress bar once its fade-out animation ends. A view animation alone leaves the
     * view's visibility unchanged, so without setting GONE here the bar would show again, fully
     * opaque, after the fade.
     */
    final class FadeOutListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh and search items never
        // appear.
        setHasOptionsMenu(true);

        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string DARK picks the dark layout; any other value, including a different
        // letter case, gets the light one. The same test chooses item layouts, header title
        // colours and default avatars below.
        if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so the fragment has to be created with
        // ARG_MODULE_ID in its arguments or it looks up module 0.
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.account = appContext.forumManager.getModule(this.moduleId);

        accountCard = getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the load's onPostExecute fills and shows them, so no empty
        // card frame is visible during loading.
        accountCard.setVisibility(View.GONE);

        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // load the account data in the background
        loadTask = new LoadAccountTask();
        // Started here rather than in onCreate because onActivityCreated runs after the view
        // exists, and the task's onPreExecute looks up the progress bar through getView().
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            this.searchItem = menu.findItem(R.id.menu_search);

            // Search is offered only when the forum can be browsed (guest access allowed or user
            // signed in) and the host is MainActivity. Example: a signed-out user on a forum
            // without guest access, or any other host activity, gets the item hidden.
            if ((this.account.isGuestAccessAllowed() || this.account.isSignedIn()) && (this.getActivity() instanceof MainActivity)) {
                searchItem.setVisible(true);
            } else {
                searchItem.setVisible(false);
            }

            // Same test again, so the SearchView is wired and the icons themed only for a visible
            // item; a hidden item keeps the icons from the menu resource.
            if ((this.account.isGuestAccessAllowed() || this.account.isSignedIn()) && (this.getActivity() instanceof MainActivity)) {
                searchView = (SearchView) this.searchItem.getActionView();
                try {

                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(this.getString(R.string.search_hint));

                    // Assumes current activity is the searchable activity
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    // With a searchable info the view can use the host's searchable configuration;
                    // without one the query listener set next still handles submissions.
                    if (null != searchManager) {
                        SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    // Submissions come back to onQueryTextSubmit, which opens ForumSearchActivity
                    // directly.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);

                } catch (Exception ex) {
                    // A failure while wiring the view is reported but does not prevent the icon
                    // theming below.
                    ErrorReporter.report(ex);
                }

                // Icons are chosen to contrast with the action bar: when the helper returns white
                // for the configured colour, white icons are used, and any other result gets black
                // ones. Color.parseColor throws on an unparseable string, which is caught by the
                // outer handler after visibility has already been set.
                if (ColorHelper.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            // Any failure in menu setup is reported and the inflated menu is kept as it stands.
            ErrorReporter.report(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {

            // A load counts as running when a task exists and its status is not FINISHED; the tap
            // then goes straight to the superclass. Example: two quick taps on refresh start one
            // reload, not two.
            if (!(loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)) {
                return super.onOptionsItemSelected(item);
            }

            loadTask = new LoadAccountTask();
            loadTask.execute();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 111 triggers a reload here; any other result is handled by the
        // superclass alone.
        if (requestCode == 111) {

            // reload the account data in the background
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView do its default close handling, clearing the query
        // and collapsing to the icon.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView; nothing happens on each
        // keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query and module id travel as extras so the search activity can search the same
        // forum.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        this.getActivity().startActivity(intent);

        // Collapses the search box so the normal menu shows when the user comes back to this
        // screen.
        this.searchItem.collapseActionView();

        // True marks the submit as handled, so the SearchView does not also launch its own search
        // intent.
        return true;
    }

    /**
     * Card listing forum-wide destinations under a header titled with the forum string; rows are
     * computed from the account state each time c() runs and bound in a(card, view) using the
     * layout chosen by d().
     */
    public class BrowseCardList extends a_2 {
        private List<a_2.c> items;

        public BrowseCardList(Context context) {
            super(context);
        }

        @Override
        protected i a() {
            BrowseHeaderCard header = new BrowseHeaderCard(m());
            header.a(ForumAccountFragment.this.getString(R.string.forum));
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<a_2.c> c() {
            // A new list on each call, so rows from an earlier account state are never carried
            // over.
            this.items = new ArrayList<a_2.c>();

            // people are listed when the forum config allows it for guests, or when signed in
            boolean isPeopleVisible = false;
            // Because && binds tighter than ||, the last clause means guestMemberList is "1" or
            // the user is signed in, and that is combined with a loaded, unrestricted config.
            // Example: unrestricted config with guestMemberList "1" and signed out shows People;
            // guestMemberList "0" signed out shows only Statistics; a null config hides People
            // even when signed in.
            if (ForumAccountFragment.this.account.config != null && !ForumAccountFragment.this.account.isRestricted()
                    && (ForumAccountFragment.this.account.config.guestMemberList != null
                    && ForumAccountFragment.this.account.config.guestMemberList.equals("1")
                    || ForumAccountFragment.this.account.isSignedIn()))
                isPeopleVisible = true;

            if (isPeopleVisible) {
                BrowseItemCard card = new BrowseItemCard(this);
                card.label = ForumAccountFragment.this.getString(R.string.people);
                card.action = "PEOPLE";
                card.iconRes = R.drawable.ic_group_grey600_48dp;
                this.items.add(card);
            }

            // Statistics is listed unconditionally, so this card always has at least one row.
            BrowseItemCard card = new BrowseItemCard(this);
            card.label = ForumAccountFragment.this.getString(R.string.statistics);
            card.action = "STATISTICS";
            card.iconRes = R.drawable.ic_view_list_grey600_18dp;
            this.items.add(card);

            return this.items;
        }

        @Override
        public View a(a_2.c card, View view) {
            TextView name = view.findViewById(R.id.row_label);
            TextView value = view.findViewById(R.id.row_value);
            ImageView imgView = view.findViewById(R.id.icon);

            BrowseItemCard browseCard = (BrowseItemCard) card;
            name.setText(browseCard.label);
            value.setText(browseCard.value);
            imgView.setImageResource(browseCard.iconRes);
            // Icon drawn with a colour filter at alpha 200 of 255, matching the account list rows.
            imgView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d() {
            if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Row data plus click handling: the listener set in the constructor opens the activity
         * matching action and passes moduleId; an action with no matching branch does nothing.
         */
        public class BrowseItemCard extends a_2.a_3 {
            public int iconRes;
            public String label;
            public String value;
            public String action;

            public BrowseItemCard(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                this.a(new a_2.d() {

                    @Override
                    public void a(a_2.c card) {
                        // The listener gets the base card type, so the clicked card is cast back
                        // to read its action.
                        BrowseItemCard appCard = (BrowseItemCard) card;

                        if (appCard.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);

                        } else if (appCard.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        }
                    }

                });
            }

        }

        /**
         * Header for the browse list using the shared header layout; it fills the icon, title and
         * title colour on the view it is given.
         */
        public class BrowseHeaderCard extends i {
            public String iconUrl;

            public BrowseHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                // A null view or a missing child view is skipped rather than causing a failure.
                if (view != null) {
                    SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        // With no URL the icon view is removed from the layout instead of showing
                        // an empty frame.
                        if (TextUtils.isEmpty(this.iconUrl)) {
                            icon.setVisibility(View.GONE);
                        } else {
                            try {
                                // Builds a controller for the parsed URL, handing over the view's
                                // current controller, and sets it; an exception here is reported
                                // and the title is still filled below.
                                com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(this.iconUrl)).a());
                                builder.d_3 = false;
                                icon.setController(builder.a(icon.getController()).c());
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                        }
                    }

                    TextView tv = view.findViewById(R.id.card_header_title);
                    if (tv != null) {
                        tv.setText(A);

                        // Title colour follows the same DARK test as the layouts.
                        if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK"))
                            tv.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            tv.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Card listing account actions; its header and rows depend on the sign-in state at the moment
     * each list is built.
     */
    public class AccountCardList extends a_2 {
        private List<a_2.c> items;

        public AccountCardList(Context context) {
            super(context);
        }

        @Override
        protected i a() {

            AccountHeaderCard header = new AccountHeaderCard(m());

            // The title falls back to the account string when signed out or when the user name is
            // empty, and only a named user also sets the avatar URL. Example: signed in with an
            // empty name shows the account string and, since iconUrl stays empty, the default
            // avatar.
            if (!ForumAccountFragment.this.account.isSignedIn() || TextUtils.isEmpty(ForumAccountFragment.this.account.user.userName)) {
                header.a(ForumAccountFragment.this.getString(R.string.account));
            } else {
                header.a(ForumAccountFragment.this.account.user.userName);
                header.iconUrl = ForumAccountFragment.this.account.user.avatarUrl;
            }

            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<a_2.c> c() {
            this.items = new ArrayList<a_2.c>();

            // Signed-out state: the sign-in row first, then the sign-up row when the config allows
            // it.
            if (!ForumAccountFragment.this.account.isSignedIn()) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = ForumAccountFragment.this.getString(R.string.sign_in);
                card.action = "SIGNIN";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                this.items.add(card);
            }

            boolean isRegistrationEnabled = false;
            // Sign-up needs a loaded config whose signUpEnabled is exactly "1"; a missing config
            // or value hides it, and so does being signed in.
            if (!ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.config != null
                    && ForumAccountFragment.this.account.config.signUpEnabled != null
                    && ForumAccountFragment.this.account.config.signUpEnabled.equals("1"))
                isRegistrationEnabled = true;
            if (isRegistrationEnabled) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = ForumAccountFragment.this.getString(R.string.sign_up);
                card.action = "SIGNUP";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                this.items.add(card);
            }

            // Signed-in rows follow in fixed order: messages and conversations each when their
            // feature is enabled, then profile and sign out. Example: signed in with messages on
            // and conversations off gives Messages, Profile, Sign out; signed out with sign-up on
            // gives Sign in, Sign up.
            if (ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.isMessageEnabled()) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = ForumAccountFragment.this.getString(R.string.messages);
                card.action = "MESSAGE";
                card.iconRes = R.drawable.ic_message_grey600_18dp;
                this.items.add(card);
            }

            if (ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.isConversationEnabled()) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = ForumAccountFragment.this.getString(R.string.conversations);
                card.action = "CONVERSATION";
                card.iconRes = R.drawable.ic_message_grey600_18dp;
                this.items.add(card);
            }

            if (ForumAccountFragment.this.account.isSignedIn()) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = ForumAccountFragment.this.getString(R.string.profile);
                card.action = "PROFILE";
                card.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                this.items.add(card);
            }

            if (ForumAccountFragment.this.account.isSignedIn()) {
                AccountItemCard card = new AccountItemCard(this);
                card.label = ForumAccountFragment.this.getString(R.string.sign_out);
                card.action = "SIGNOUT";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                this.items.add(card);
            }

            return this.items;
        }

        @Override
        public View a(a_2.c card, View view) {
            TextView name = view.findViewById(R.id.row_label);
            TextView value = view.findViewById(R.id.row_value);
            ImageView imgView = view.findViewById(R.id.icon);

            // Same binding as the browse list: label, value and icon from the item, icon tinted at
            // alpha 200.
            AccountItemCard accountItemCard = (AccountItemCard) card;
            name.setText(accountItemCard.label);
            value.setText(accountItemCard.value);
            imgView.setImageResource(accountItemCard.iconRes);
            imgView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d() {
            if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Row data plus click dispatch on action; sign-in and sign-up are started for a result
         * through the host activity with request codes 3 and 7, the rest through plain
         * startActivity.
         */
        public class AccountItemCard extends a_2.a_3 {
            public int iconRes;
            public String label;
            public String value;
            public String action;

            public AccountItemCard(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                this.a(new a_2.d() {

                    @Override
                    public void a(a_2.c card) {
                        AccountItemCard appCard = (AccountItemCard) card;

                        if (appCard.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);

                        } else if (appCard.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);

                        } else if (appCard.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);

                        } else if (appCard.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);

                        } else if (appCard.action.equals("PROFILE")) {
                            // Checked again at click time because the row can outlive the state it
                            // was built from; when not signed in the tap does nothing.
                            if (ForumAccountFragment.this.account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.account.user.userName);
                                intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.account.user.userId);
                                ForumAccountFragment.this.getActivity().startActivity(intent);
                            }

                        } else if (appCard.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            // startActivityForResult is called on the host activity, so the result
                            // goes to that activity's onActivityResult under request code 3.
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);

                        } else if (appCard.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);

                        } else if (appCard.action.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the No button dismisses the
                            // dialog without changing anything.
                            new AlertDialog.Builder(ForumAccountFragment.this.getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt))
                                    .setPositiveButton(ForumAccountFragment.this.getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Local user and stored credentials are cleared
                                                    // before the server sign-out runs. The refresh below,
                                                    // where the host is MainActivity, then shows the
                                                    // signed-out state without waiting for the task.
                                                    ForumAccountFragment.this.account.user = null;
                                                    appContext.credentialStore.setUserName(ForumAccountFragment.this.account, null);
                                                    appContext.credentialStore.setPassword(ForumAccountFragment.this.account, null);
                                                    SignOutTask task = new SignOutTask();
                                                    task.execute();
                                                    // Outside MainActivity nothing is refreshed here, so
                                                    // the cards keep their current rows until the next
                                                    // load.
                                                    if (ForumAccountFragment.this.getActivity() instanceof MainActivity)
                                                        ((MainActivity) ForumAccountFragment.this.getActivity()).refresh();
                                                }
                                            }).setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Header for the account list; unlike the browse header it never hides the icon, falling
         * back to a bundled default avatar when iconUrl is empty.
         */
        public class AccountHeaderCard extends i {
            public String iconUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        try {
                            // Default avatar picked by the same DARK test, passed to the image
                            // request by its drawable resource id.
                            if (TextUtils.isEmpty(this.iconUrl)) {
                                if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                                    com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                            .a(ImageRequestBuilder.a(
                                                    com.facebook.common.util.e.a(R.drawable.default_avatar_dark)).a());
                                    builder.d_3 = false;
                                    icon.setController(builder.a(icon.getController()).c());
                                } else {
                                    com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                            .a(ImageRequestBuilder.a(
                                                    com.facebook.common.util.e.a(R.drawable.default_avatar_light)).a());
                                    builder.d_3 = false;
                                    icon.setController(builder.a(icon.getController()).c());
                                }
                            } else {
                                // Remote avatar from the signed-in user's URL, set up the same way
                                // as the browse header icon.
                                com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(this.iconUrl)).a());
                                builder.d_3 = false;
                                icon.setController(builder.a(icon.getController()).c());
                            }
                        } catch (Exception ex) {
                            // Any image setup failure is reported and the title is still set
                            // below.
                            ErrorReporter.report(ex);
                        }
                    }

                    TextView tv = view.findViewById(R.id.card_header_title);
                    if (tv != null) {
                        tv.setText(A);

                        if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK"))
                            tv.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            tv.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Loads what the account screen needs and then rebuilds both cards: onPreExecute shows the
     * progress bar, doInBackground runs loadData, and onPostExecute swaps in new card lists and
     * fades the bar out.
     */
    private final class LoadAccountTask extends BackgroundTask {

        @Override
        protected void onPreExecute() {
            try {
                // If getView() is null the lookup throws inside the try, and the failure is only
                // reported.
                ProgressBar progressBar = ForumAccountFragment.this.getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return;
            }
        }

        @Override
        protected Object doInBackground() {
            return this.loadData();
        }

        private Boolean loadData() {
            try {
                // Config is fetched only when missing, so repeated refreshes reuse the one already
                // loaded.
                if (ForumAccountFragment.this.account.config == null) {
                    appContext.forumManager.loadConfig(ForumAccountFragment.this.moduleId);
                }
                // User data is loaded only when the account holds none, as on first open or after
                // the sign-out dialog set it to null. With no forum manager session, stored
                // credentials are used to sign in first; after a sign-out, null had been stored
                // for both for this account.
                if (ForumAccountFragment.this.account.user == null) {
                    if (!appContext.forumManager.isSignedIn()) {
                        String username = appContext.credentialStore.getUserName(ForumAccountFragment.this.account);
                        String password = appContext.credentialStore.getPassword(ForumAccountFragment.this.account);
                        appContext.forumManager.signIn(username, password);
                    }
                    appContext.forumManager.loadUser(ForumAccountFragment.this.moduleId);
                }
                // Any exception from the calls above is reported and yields false instead of true.
                return true;
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // A detached fragment cannot resolve strings or reach its activity, so the result is
            // dropped.
            if (!ForumAccountFragment.this.isAdded())
                return;

            // Both lists are rebuilt from the account's current state whatever loadData returned,
            // so after a failed load the rows match whatever state the account still holds.
            AccountCardList accountCardList = new AccountCardList(appContext);
            accountCardList.A();

            // The first load attaches the list with setCard; later loads, when the view already
            // holds a card, take the other branch.
            if (accountCard.getCard() == null) {
                accountCard.setCard(accountCardList);
            } else {
                accountCard.a(accountCardList);
            }

            accountCard.setVisibility(View.VISIBLE);

            BrowseCardList browseCardList = new BrowseCardList(appContext);
            browseCardList.A();

            if (forumCard.getCard() == null) {
                forumCard.setCard(browseCardList);
            } else {
                forumCard.a(browseCardList);
            }

            forumCard.setVisibility(View.VISIBLE);

            try {
                // getView() can be null even while attached; the fade is then skipped and the bar
                // is left as it is.
                if (ForumAccountFragment.this.getView() != null) {
                    ProgressBar progressBar = ForumAccountFragment.this.getView().findViewById(R.id.progress);
                    Animation animation = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                    // The outer-instance form of new is required because FadeOutListener is a
                    // non-static inner class of the fragment.
                    animation.setAnimationListener(ForumAccountFragment.this.new FadeOutListener(progressBar));
                    progressBar.startAnimation(animation);
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Ends the server session after the dialog has already cleared the local user and credentials;
     * doInBackground signs out for moduleId and then drops the forum manager's session and
     * cookies, and onPostExecute only checks attachment.
     */
    private final class SignOutTask extends BackgroundTask {

        private boolean signedOut;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground() {
            // The result is kept in signedOut, and session and cookies are cleared afterwards
            // whatever it is; if signOut throws, the two assignments below do not run.
            signedOut = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.session = null;
            appContext.forumManager.cookies = null;
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (!ForumAccountFragment.this.isAdded())
                    return;
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return;
            }

        }

        @Override
        protected void onCancelled() {
        }

    }

}
