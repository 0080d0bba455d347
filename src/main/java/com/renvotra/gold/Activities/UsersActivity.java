/*
 * Shows and edits the user accounts of the site chosen at login, working with each camera of that
 * site whose session passes checkIfSessionKeyAndSessionIdAreValid. Loading runs as a chain of
 * request sets. getCmsData parses each camera's CMS config, getUsers stores the first valid user
 * list, getUsersPermissions filters the first parsable account list to those users, and reloadList
 * builds the list with a CMS row. Adds, edits, deletes and CMS changes send account data back
 * through set-config requests, and the first success restarts the chain at getUsers. State is
 * shared through the RuntimeStatusManager singleton, and mIsGetUsersRunning stops two fetches from
 * overlapping.
 */
package com.renvotra.gold.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvotra.gold.Adapters.GeneralUsersAdapter;
import com.renvotra.gold.Adapters.UsersListAdapter;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Dialogs.SimpleDialog;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.LabelTranslationManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.CameraGetAccountsResponse;
import com.renvotra.gold.Models.CameraGetUsersResponse;
import com.renvotra.gold.Models.EnabledCPUser;
import com.renvotra.gold.Models.SettingsModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.UsersModel;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestGetConfig;
import com.renvotra.gold.volley.CameraRequestGetUsers;
import com.renvotra.gold.volley.CameraRequestSetConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The View.OnClickListener it implements handles only the add button. List rows, dialogs and
 * network results are handled by anonymous listeners created in the methods below.
 */
public class UsersActivity extends InsightBaseActivity implements View.OnClickListener   {


    /**
     * Holds the permission value chosen in the edit dialog for the current save.
     */
    int vodPermissionHD78;
    /**
     * Set by the save handler from the edited row index: row 0 gives 1, row 2 gives 2, and any
     * other row gives 0. It is sent as SubType in the account JSON.
     */
    int subType;

    /**
     * Starts disabled in generalInit and is enabled by reloadList. Because of this it cannot open
     * the chooser before the user lists have been loaded once.
     */
    Button abs_add_site_button;
    /**
     * Gets a new adapter each time reloadList runs. onUserUpdated scrolls it to the end after an
     * add.
     */
    ListView users_lv;
    /**
     * Reassigned by chooseNewUserFromList and alertNewEditUser. The item-click and button handlers
     * dismiss whatever dialog this field holds when they run.
     */
    Dialog dialog;
    /**
     * Rebuilt on each reloadList over the stored details list. deleteSite and the VOD handler read
     * rows from it by list position.
     */
    UsersListAdapter adapter;
    /**
     * Set in actionBarInit from the runtime status. getCmsData, startUpdateCms and
     * startActionAddUser78 loop over its cameras. getUsers, getUsersPermissions and deleteUser
     * instead read the camera list from RuntimeStatusManager on every call.
     */
    SitesFromDbModel chosenSite ;

    /**
     * Set to true by getUsers and getUsersPermissions, and cleared in their set-completion
     * callbacks. If either method is called while one of them runs, it returns without doing
     * anything. A reload asked for by onUserUpdated during a fetch is therefore dropped.
     */
    boolean mIsGetUsersRunning = false;


    //we use this dialog for all the dialogs, only the information in the lists changes. it's faster rather than initialize new dialog everytime.
    // it's ok as long as only one dialog can be shown at time and thats what we use.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. actionBarInit sets chosenSite, which getCmsData reads. generalInit
        // finds the button and list view that the request callbacks later use.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users);

        allowKickOut();
        actionBarInit();
        generalInit();
        //start the service to fill in the list.
        getCmsData();
    }

    /**
     * Queues one CMS config read per camera of chosenSite that has a valid session. Each request
     * is tagged with its camera index, so the response can be parsed into the matching camera
     * model. The user fetch chain starts only after the whole set has completed.
     */
    void getCmsData() {
        BasicRequestSet requestSet = new BasicRequestSet();

        // With no camera list, no request is added and the set runs empty.
        if ( chosenSite.getCameraFromSwanModelArrayList() != null) {
            int siteSize = chosenSite.getCameraFromSwanModelArrayList().size();
            for (int cameraIndex = 0; cameraIndex < siteSize; cameraIndex++) {
                CameraFromSwanModel cameraFromSwanModel = chosenSite.getCameraFromSwanModelArrayList().get(cameraIndex);
                if ( checkIfSessionKeyAndSessionIdAreValid( cameraFromSwanModel ) ) {
                    CameraRequestGetConfig requestGetConfig = new CameraRequestGetConfig(cameraFromSwanModel, null);
                    // requestGetCms returns the request to use, so the returned object is the one
                    // that gets tagged and queued.
                    requestGetConfig = requestGetConfig.requestGetCms();
                    // The tag is the only link from a response back to its camera, because
                    // completion reports only the position of the request within the set.
                    requestGetConfig.setTag( new Integer( cameraIndex ) );
                    requestSet.addRequest( requestGetConfig );
                }
            }
        }

        requestSet.run( this, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int requestIndex, BasicRequest.Response response) {
                // Stops responses that arrive after the activity has begun finishing from writing
                // into the camera models.
                if ( !isFinishing() ) {
                    BasicRequest request = requestSet.getRequestList().get(requestIndex);

                    if ( request.getTag() != null && request.getTag() instanceof Integer ) {
                        int cameraIndex = (Integer) request.getTag();
                        // The index is checked against the list size at the time the response
                        // arrives. If the list has become shorter, parsing is skipped instead of
                        // throwing.
                        if ( cameraIndex >= 0 && cameraIndex < chosenSite.getCameraFromSwanModelArrayList().size() ) {
                            CameraFromSwanModel cameraFromSwanModel = chosenSite.getCameraFromSwanModelArrayList().get( cameraIndex );
                            // The "Cms" part of the response is parsed into this camera's model.
                            CameraRequestGetConfig.parseTheCameraData( response.data, cameraFromSwanModel, "Cms" );
                        }
                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if ( ! isFinishing() ) {
                    // Reached once every CMS request has finished, successful or not. This is the
                    // only place where the onCreate load moves on to the user fetch.
                    startUsersService();
                }
            }
        } );
    }

    /**
     * The single entry point for fetching users. It is used both after the CMS read and after a
     * successful add or update in onUserUpdated.
     */
    private void startUsersService()
    {
        getUsers();
    }

    /**
     * Asks the cameras for the enabled user list and keeps the first valid answer. It always hands
     * over to getUsersPermissions when the set completes. The call returns early without any
     * request if a fetch is already running or the site has no camera list.
     */
    void getUsers() {
        if ( mIsGetUsersRunning ) {
            return;
        }
        if ( RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() == null ||
                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList() == null )
        {
            return;
        }

        mIsGetUsersRunning = true;
        // Each request is added with its camera index. The completion listener calls stopRunning
        // as soon as one response is valid.
        BasicIterativeRequestSet iterativeRequestSet = new BasicIterativeRequestSet();

        int cameraCount = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().size();
        for ( int cameraIndex=0; cameraIndex < cameraCount; cameraIndex++ ) {
            CameraFromSwanModel cameraFromSwanModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().get( cameraIndex );

            if ( checkIfSessionKeyAndSessionIdAreValid( cameraFromSwanModel ) ) {
                String ip = cameraFromSwanModel.getIpAddress();
                String port = cameraFromSwanModel.getHttpPort();
                String sessionKey = cameraFromSwanModel.getSessionKey();
                String sessionId = cameraFromSwanModel.getSessionID();

                CameraRequestGetUsers getUsers = new CameraRequestGetUsers(ip, port, sessionId, sessionKey, null);

                iterativeRequestSet.addRequest( cameraIndex, getUsers );
            }
        }

        // The loading screen stays up through getUsersPermissions and is hidden at the end of
        // reloadList.
        toggleLoadingScreen( true );

        iterativeRequestSet.run( this, new BasicIterativeRequestSet.OnCompletionListener() {
            // A per-run flag, so that only the first valid response is used. Any later valid
            // response is ignored.
            boolean successfulResponse = false;

            @Override
            public void onRequestCompleted(BasicIterativeRequestSet requestSet, int requestIndex, BasicRequest.Response response) {
                if ( CameraRequestGetUsers.isValidResponse( response ) ) {
                    if ( ! successfulResponse ) {
                        successfulResponse = true;
                        requestSet.stopRunning();

                        // fromJSON can return null. The list is stored only when it parses and
                        // holds users. Otherwise the previously stored enabled-user list stays in
                        // place.
                        CameraGetUsersResponse getUsersResponse = BasicConvertibleObject.fromJSON( response.data, CameraGetUsersResponse.class );

                        if ( getUsersResponse != null && getUsersResponse.userList != null ) {
                            RuntimeStatusManager.getInstance().setEnabledCPUserArrayList( getUsersResponse.userList );
                        }
                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                // The flag must be cleared first, or the guard at the top of getUsersPermissions
                // would return at once and the list would never reload.
                mIsGetUsersRunning = false;

                // Called even when no camera gave a valid response. The permissions step and the
                // list rebuild still run on the data stored so far.
                getUsersPermissions();
            }
        } );
    }

    /**
     * Reads each camera's config with an "Accounts" key added, to get the account permissions. It
     * keeps only the accounts whose id matches a known enabled user, then rebuilds the list when
     * the set completes.
     */
    void getUsersPermissions() {
        if ( mIsGetUsersRunning ) {
            return;
        }
        if ( RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() == null ||
                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList() == null )
        {
            return;
        }

        mIsGetUsersRunning = true;
        BasicRequestSet requestSet = new BasicRequestSet();

        int cameraCount = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().size();
        for ( int cameraIndex=0; cameraIndex < cameraCount; cameraIndex++ ) {
            CameraFromSwanModel cameraFromSwanModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().get( cameraIndex );

            if ( checkIfSessionKeyAndSessionIdAreValid( cameraFromSwanModel ) ) {
                String ip = cameraFromSwanModel.getIpAddress();
                String port = cameraFromSwanModel.getHttpPort();
                String sessionKey = cameraFromSwanModel.getSessionKey();
                String sessionId = cameraFromSwanModel.getSessionID();

                // The anonymous subclass adds "Accounts" with an empty value to the base request
                // body. If the put throws, the exception is swallowed and the base body is sent
                // unchanged.
                CameraRequestGetConfig getConfig = new CameraRequestGetConfig(ip,port,sessionId,sessionKey,null) {
                    @Override
                    public JSONObject getJSONBody() {
                        JSONObject jsParam = super.getJSONBody();
                        try {
                            jsParam.put("Accounts", "");
                        } catch ( Exception e ) {}
                        return jsParam;
                    }
                };

                // The request is queued under its camera index, so the positions in the set can
                // match the positions in the camera list.
                requestSet.addRequest( cameraIndex, getConfig );
            }
        }

        toggleLoadingScreen( true );

        requestSet.run( this, new BasicRequestSet.OnCompletionListener() {
            boolean successfulResponse = false;

            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int requestIndex, BasicRequest.Response response) {
                if ( CameraRequestGetConfig.isValidResponse( response ) ) {
                    // successfulResponse is set only after a response parses with an account list.
                    // A valid response without accounts therefore does not block a later camera's
                    // answer from being used.
                    if ( ! successfulResponse ) {
                        CameraGetAccountsResponse usersResponse = BasicConvertibleObject.fromJSON( response.data, CameraGetAccountsResponse.class );
                        if ( usersResponse != null && usersResponse.accounts != null && usersResponse.accounts.accountList != null ) {
                            successfulResponse = true;
                            ArrayList<EnabledCPUser> enabledCPUserArrayList = RuntimeStatusManager.getInstance().getEnabledCPUserArrayList();
                            // The loop runs backwards so that removing an entry does not shift the
                            // entries still to be checked. For example, with 3 accounts and the
                            // one at index 2 removed, indexes 1 and 0 still point to the same
                            // accounts.
                            for ( int accountIndex = usersResponse.accounts.accountList.size() - 1; accountIndex >= 0; accountIndex-- ) {
                                CameraGetAccountsResponse.Account account = usersResponse.accounts.accountList.get( accountIndex );
                                boolean userExists = false;
                                // If there is no enabled-user list, userExists stays false and
                                // every account is removed.
                                if ( enabledCPUserArrayList != null ) {
                                    int count = enabledCPUserArrayList.size();
                                    for ( int chkIndex=0; chkIndex < count; chkIndex++ ) {
                                        EnabledCPUser enabledCPUser = enabledCPUserArrayList.get( chkIndex );
                                        // The account's CP user id is compared with the enabled
                                        // user's id. The first match is enough to keep the
                                        // account.
                                        if ( account != null && enabledCPUser != null
                                                && account.getCpUserId() == enabledCPUser.getUserID() ) {
                                            userExists = true;
                                            break;
                                        }
                                    }
                                }
                                if ( ! userExists ) {
                                    usersResponse.accounts.accountList.remove( accountIndex );
                                    Timber.e("PERMISSIONS FOR USER ID=" + account.getCpUserId() + " REMOVED");
                                }
                            }

                            // The filtered response is serialized again and its nested
                            // Accounts.Accounts array is stored. That stored array is what
                            // deleteUser and startActionAddUser78 later edit and send back. If
                            // serializing throws, the previously stored array is kept.
                            JSONObject jsUsers = null;
                            try {
                                jsUsers = usersResponse.toJSON();
                                JSONObject jsAccounts = jsUsers.getJSONObject("Accounts");
                                JSONArray   userList = jsAccounts.getJSONArray("Accounts");

                                RuntimeStatusManager.getInstance().setUsersJsonArray( userList );
                            } catch ( Exception e ) {}

                            // setCpLabelsOnUsers runs right after this and reads the model list
                            // back through getUsersDetailsModelArrayList.
                            RuntimeStatusManager.getInstance().setUsersDetailsModelArrayList2( usersResponse.accounts.accountList );

                            setCpLabelsOnUsers();
                        }
                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                // Runs whether or not any camera answered. reloadList then rebuilds the rows from
                // whatever details list is stored.
                mIsGetUsersRunning = false;
                reloadList();
            }

            // Copies each enabled user's label onto every details row with the same CP user id.
            // The search uses nested loops with no break, so if two enabled users share an id, the
            // later one's label wins. The list is then stored back.
            void setCpLabelsOnUsers() {
                ArrayList<UsersModel> usersDetailsModelArrayList = RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList();
                ArrayList<EnabledCPUser> enabledCPUserArrayList = RuntimeStatusManager.getInstance().getEnabledCPUserArrayList();
                if ( usersDetailsModelArrayList != null && enabledCPUserArrayList != null ) {
                    for ( int i = 0; i < usersDetailsModelArrayList.size(); i++ ) {
                        for ( int j = 0; j < enabledCPUserArrayList.size(); j++ ) {
                            if ( usersDetailsModelArrayList.get( i ).getCPUserID() == enabledCPUserArrayList.get( j ).getUserID() ) {
                                usersDetailsModelArrayList.get( i ).setCPUserLabel( enabledCPUserArrayList.get( j ).getUserLabel() );
                            }
                        }
                    }
                    RuntimeStatusManager.getInstance().setUsersDetailsModelArrayList( usersDetailsModelArrayList );
                }
            }
        } );
    }

    /**
     * Rebuilds the list view from the stored details list. It makes sure the list exists, swaps in
     * a fresh CMS row built from the general settings, and wires the delete and VOD actions. The
     * add button and loading screen are then released.
     */
    void reloadList() {
        // The email, phone and alarm flag of the CMS row come from these settings.
        SettingsModel settingsModel = RuntimeStatusManager.getInstance().getGeneralSettings();

        if ( RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList() == null ) {
            RuntimeStatusManager.getInstance().setUsersDetailsModelArrayList( new ArrayList<UsersModel>() );
        }

        // The CMS row goes at position 1 when the list has entries and at 0 when it is empty: 3
        // users gives index 1, 0 users gives index 0. Positions 0, 1 and 2 are read this way in
        // the VOD handler and in alertNewEditUser.
        // A CMS row left in the stored list by an earlier reload is taken out before the new one
        // is added.
        for ( int i = RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().size() - 1; i >= 0; i-- ) {
            if ( RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get( i ).isCMSUser() ) {
                RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().remove( i );
            }
        }
        int index = Math.min(RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().size(), 1); //put at position 1 unless the list is empty
        //Add the user email and ID from CMS settings.
        RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().add(index,
                new UsersModel(
                        settingsModel.isEmailAlarmsToCMS(),
                        -2,
                        TranslationManager.getString(R.string.users_cms), true,
                        settingsModel.getCMSEmailAddress(), true,
                        settingsModel.getCMSPhoneNumber(), -6, false, true, -9, ""
                ));


        //create the list adapter and set the action listener, so I inform the server when user make an action in ui.
        adapter = new UsersListAdapter(UsersActivity.this, R.layout.user_activity_lv_items, RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList() );
        // The adapter reports row actions through this listener, passing the list position. That
        // position is also the index into the stored details list.
        adapter.setOnActionListener(new UsersListAdapter.OnActionListener() {
            @Override
            public void onUserListItemDeleteClick(UsersListAdapter adapter, int position) {
                // deleteSite only opens the confirmation dialog. The button is enabled and the
                // loading screen hidden before the user answers, and deleteUser shows loading
                // again once the delete is confirmed.
                deleteSite( position);
                abs_add_site_button.setEnabled(true);
                toggleLoadingScreen( false );
            }

            @Override
            public void onUserListItemVodChange(UsersListAdapter adapter, int position) {
                UsersModel usersModel = adapter.getItem(position);

                // Uses the same mapping as the save handler in alertNewEditUser. For example,
                // position 2 gives subType 2 and position 4 gives 0.
                int subType = position==0 ? 1 : position==2 ? 2 : 0;

                // Sends the row's current model values as an update. The stored server profile id
                // is passed as the permission type.
                startActionAddUser78(getApplicationContext(),usersModel.getUserID(),usersModel.getUserName(),usersModel.getEmail(),usersModel.getPhoneNo(),
                        usersModel.isAlarmEnabled(),usersModel.isNotifyMasterOnLogin(),usersModel.isUserBlocked(),usersModel.getServerUserProfileID(),true, ConstantsData.getInstance().getCurrentTimestamp(), subType);
            }
        });


        // The adapter is set and notified after the CMS row has been inserted, so the row appears
        // in the same pass.
        abs_add_site_button.setEnabled(true);
        users_lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        toggleLoadingScreen( false );
    }


    /**
     * chosenSite is assigned here and then dereferenced. The title shows the site label above the
     * translated screen title.
     */
    private void actionBarInit() {
        setActionBar(R.layout.abs_system_settings_layout);
        chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();

        ((TextView)findViewById(R.id.mytext)).setText( chosenSite.getSiteLabel() + "\n" + TranslationManager.getString(R.string.Users_activity_title));
        ((TextView)findViewById(R.id.mytext)).setGravity(Gravity.CENTER);
    }

    /**
     * Shows the loading screen and disables the add button. Both stay that way until reloadList
     * runs at the end of the fetch chain.
     */
    private void generalInit() {

        abs_add_site_button =(Button)findViewById(R.id.abs_add_site_button);

        users_lv= (ListView)findViewById(R.id.users_lv);
        //hide the action bar elements that aren't used here.
        findViewById(R.id.btn_create).setVisibility(View.GONE);
        findViewById(R.id.plus_text).setVisibility(View.GONE);

        //some listeners.

        toggleLoadingScreen( true );
        abs_add_site_button.setEnabled(false);
        abs_add_site_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The add button is the only view registered to this listener.
        if (id == R.id.abs_add_site_button) {


            //here we let the user choose which user to add.

            chooseNewUserFromList();


        }

    }


    /**
     * Offers the enabled users that do not yet have a row in the details list. For example, with
     * enabled ids 5, 7 and 9 and an existing row for 7, the dialog lists 5 and 9. Choosing one
     * translates its label and opens alertNewEditUser in add mode with row -1. If no candidates
     * remain, a toast is shown instead of the dialog.
     */
    private void chooseNewUserFromList() {

        dialog =new Dialog(UsersActivity.this);
        dialog.setContentView(R.layout.dialog_add_user);
        dialog.setTitle(TranslationManager.getString(R.string.Users_activity_choose_new_user));
        ListView listView= (ListView)dialog.findViewById(R.id.site_list_activity_lv);
        final ArrayList<EnabledCPUser> enabledCPUserArrayListToDialog = new ArrayList<>();
        if(RuntimeStatusManager.getInstance().getEnabledCPUserArrayList()!=null) {
            // Any exception in this block, such as a null details list, is printed to the stack
            // trace. In that case neither the dialog nor the toast appears.
            try {
                for (EnabledCPUser enabledCPUser : RuntimeStatusManager.getInstance().getEnabledCPUserArrayList()) {
                    boolean exist = false;
                    // Candidates are matched by id against each row's CP user id. A match on any
                    // row excludes the user.
                    for (int j = 0; j < RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().size(); j++) {
                        if (enabledCPUser.getUserID() == RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(j).getCPUserID()) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        enabledCPUserArrayListToDialog.add(enabledCPUser);
                    }
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                        // The chooser is dismissed before translating. The edit dialog opens later
                        // from the translation callback.
                        dialog.dismiss();
                        LabelTranslationManager.getInstance().addTranslatable(
                                enabledCPUserArrayListToDialog.get(position).getUserLabel(),
                                new LabelTranslationManager.OnTranslateFinishListener() {
                                    @Override
                                    public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean gotNewTranslatedItem) {
                                        // The translation can finish after the activity has
                                        // started closing. The check prevents opening a dialog at
                                        // that point.
                                        if ( ! isFinishing() ) {
                                            alertNewEditUser(translatable.getTranslatedOrOriginal(), enabledCPUserArrayListToDialog.get(position).getUserID(), false, -1);
                                        }
                                    }
                                }
                        );
                    }
                });

                listView.setAdapter(new GeneralUsersAdapter(UsersActivity.this, R.layout.general_users_lv_item, enabledCPUserArrayListToDialog));
                // The dialog is shown only when at least one candidate remains. With an empty
                // candidate list, the toast explains instead.
                if (RuntimeStatusManager.getInstance().getEnabledCPUserArrayList() != null && enabledCPUserArrayListToDialog.size() > 0) {
                    dialog.show();
                } else {
                    setInsiteToastMessage(R.string.Users_activity_no_user_to_choose);
                }
            }catch (Exception e){e.printStackTrace();}

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the session has ended, this returns to SitesListActivity. FLAG_ACTIVITY_CLEAR_TOP
        // removes the activities above that one in the task.
        if (RuntimeStatusManager.getInstance().isSessionOver()) {

            Intent intent = new Intent(UsersActivity.this, SitesListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // return back animation
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        }
    }

    @Override
    protected void onPause() {
        //we need to set the button enable again otherwise it will not be enabled.
        abs_add_site_button.setEnabled(true);

        super.onPause();

    }

    /**
     * Asks for confirmation before deleting the row's user. The revision number is read when the
     * dialog opens and written back on confirm, just before deleteUser sends the new account list.
     */
    private void deleteSite(int position) {


        final int revisionNumber = RuntimeStatusManager.getInstance().getCurrentRevisionNumberForCurrentSite(); //get the current revision number.
        final UsersModel userModel = adapter.getItem( position );

        // addTranslatable returns at once, and the empty listener ignores the later result. The
        // message uses whatever translated or original text is available at that moment.
        String cpUserLabel = LabelTranslationManager.getInstance().addTranslatable(
                userModel.getCPUserLabel().trim(),
                new LabelTranslationManager.OnTranslateFinishListener() {
                    @Override
                    public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean gotNewTranslatedItem) {

                    }
                }
        ).getTranslatedOrOriginal();

        String userLabel = LabelTranslationManager.getInstance().addTranslatable(
                userModel.getUserName().trim(),
                new LabelTranslationManager.OnTranslateFinishListener() {
                    @Override
                    public void onTranslationFinish(LabelTranslationManager labelTranslationManager, LabelTranslationManager.Translatable translatable, boolean gotNewTranslatedItem) {

                    }
                }
        ).getTranslatedOrOriginal();

        // The message names the CP label when one is set and falls back to the user name
        // otherwise.
        new SimpleDialog(this)
                .setDialogTitle(TranslationManager.getString(R.string.delete_site_title))
                .setDialogMessage(
                        (userModel.getCPUserLabel() != null) ?
                                TranslationManager.getString(R.string.system_settings_activity_are_you_sure_you_want_to_delete)
                                        + " " + "\"" + cpUserLabel + "\"" + "?"
                                :
                                TranslationManager.getString(R.string.system_settings_activity_are_you_sure_you_want_to_delete)
                                        + " " + "\"" + userLabel + "\"" + "?"
                )
                .setOnActionListener(new SimpleDialog.OnActionListener() {
                    @Override
                    public void onShow(SimpleDialog dialog) {
                        dialog.getPositiveButton().setText(TranslationManager.getString(R.string.Users_activity_delete));
                        dialog.getNegativeButton().setText(TranslationManager.getString(R.string.Cancel));
                        // Only Delete and Cancel are offered, so the neutral button is hidden.
                        dialog.getNeutralButton().setVisibility(View.GONE);
                    }

                    @Override
                    public void onViewClick(SimpleDialog dialog, View view) {
                        int id = view.getId();

                        if ( id == dialog.getPositiveButton().getId() ) {
                            RuntimeStatusManager.getInstance().setCurrentRevisionNumberForCurrentSite( revisionNumber ); //restore the revision number read when the dialog was opened.
                            // and than send delete request.
                            deleteUser( userModel.getCPUserID() );
                        }
                        else if ( id == dialog.getNegativeButton().getId() ) {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Sends each valid camera the stored account array without the entries whose User.Id equals
     * userID. Entries with no Id are kept. For example, ids 3, 8 and 11 with userID 8 leave 3 and
     * 11. On the first valid response, the loading screen is hidden and the list is fetched again.
     */
    void deleteUser( int userID) {
        JSONArray   jsTempUserList = RuntimeStatusManager.getInstance().getUsersJsonArray();
        JSONArray jsUserList;
        try {
            jsUserList = new JSONArray();
            // A null stored array leaves jsUserList empty, so an empty account list is sent.
            if ( jsTempUserList != null ) {
                int count = jsTempUserList.length();
                for ( int i=0; i < count; i++ ) {
                    if ( ! jsTempUserList.getJSONObject( i ).getJSONObject("User").has("Id") ||
                            (jsTempUserList.getJSONObject( i ).getJSONObject("User").getInt("Id") != userID ) ) {
                        jsUserList.put( jsTempUserList.getJSONObject( i ) );
                    }
                }
            }
        } catch ( Exception e ) {
            // If any entry fails to parse, the whole unfiltered array is sent instead.
            jsUserList = jsTempUserList;
        }

        // The timestamp is taken once, so every camera receives the same value.
        final long timestamp = ConstantsData.getInstance().getCurrentTimestamp();
        final JSONArray    jsUserList1 = jsUserList;

        // The method can return here before the loading screen is shown, and nothing is sent.
        if ( RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() == null ||
                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList() == null )
        {
            return;
        }

        BasicRequestSet requestSet = new BasicRequestSet();

        int cameraCount = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().size();
        for ( int cameraIndex=0; cameraIndex < cameraCount; cameraIndex++ ) {
            CameraFromSwanModel cameraFromSwanModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().get( cameraIndex );

            if ( checkIfSessionKeyAndSessionIdAreValid( cameraFromSwanModel ) ) {
                String cameraIp = cameraFromSwanModel.getIpAddress();
                String port = cameraFromSwanModel.getHttpPort();
                String sessionKey = cameraFromSwanModel.getSessionKey();
                String sessionId = cameraFromSwanModel.getSessionID();

                // The body gets an "Accounts" object holding the shared timestamp and the filtered
                // array.
                CameraRequestSetConfig requestSetConfig = new CameraRequestSetConfig(cameraIp, port, sessionId, sessionKey, null) {
                    @Override
                    public JSONObject getJSONBody() {
                        JSONObject jsParam = super.getJSONBody();
                        try {
                            JSONObject jsTmp = new JSONObject();
                            jsTmp.put("Timestamp", timestamp);
                            jsTmp.put("Accounts", jsUserList1);

                            jsParam.put("Accounts", jsTmp);
                        } catch ( Exception e ) {}
                        return jsParam;
                    }
                };

                requestSet.addRequest( requestSetConfig );
            }
        }

        toggleLoadingScreen( true );

        requestSet.run( this, new BasicRequestSet.OnCompletionListener() {
            boolean successfulResponse = false;

            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int requestIndex, BasicRequest.Response response) {
                // Only the first valid response triggers the refetch. Later cameras' answers are
                // ignored.
                if ( CameraRequestSetConfig.isValidResponse( response ) ) {
                    if ( ! successfulResponse ) {
                        successfulResponse = true;

                        toggleLoadingScreen( false );

                        getUsers();
                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                // A toast appears only when no camera gave a valid response.
                if (!successfulResponse) {
                    setInsiteToastMessage(R.string.settings_activity_connection_problem);
                    toggleLoadingScreen( false );
                }
            }
        } );
    }

    /**
     * The two dim layers and the progress bar are always shown or hidden together.
     */
    void toggleLoadingScreen( boolean b ) {
        findViewById(R.id.bac_dim_layout).setVisibility(b ? View.VISIBLE : View.GONE);
        findViewById(R.id.bac_dim_layout2).setVisibility(b ? View.VISIBLE : View.GONE);
        findViewById(R.id.users_pb).setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }

    public static boolean isValidEmail(CharSequence target) {
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    //************************************************************************************************************************************************
    //****************************************************NEW EDIT USER*********************************************************
    //************************************************************************************************************************************************

    public void alertNewEditUser(final String user_name_title, final int userID, final boolean updateMode, final int itemPotion) {
        // Opens a new add or edit dialog. itemPotion is the row index in the stored details list,
        // and -1 means add. Rows 0 and 2 get the camera-master layout, row 1 the CMS layout.
        // updateMode is kept in a field because onUserUpdated reads it later from a request
        // callback.
        this.updateMode = updateMode;
        dialog = new Dialog(UsersActivity.this);
        dialog.setTitle(user_name_title);
        dialog.setContentView(R.layout.alert_new_edit_user);
        final TextView alert_user_name =(TextView)dialog.findViewById(R.id.alert_user_name);
        final EditText alert_user_email =(EditText)dialog.findViewById(R.id.alert_user_email);
        final EditText alert_user_phone =(EditText)dialog.findViewById(R.id.alert_user_phone);
        final CheckBox user_email_notification_cb=(CheckBox)dialog.findViewById(R.id.user_email_notification_cb);
        // Login notification starts checked for new users. In update mode it is overwritten with
        // the stored value.
        final CheckBox user_login_notification_cb=(CheckBox)dialog.findViewById(R.id.user_login_notification_cb); user_login_notification_cb.setChecked(true);
        final CheckBox user_login_enable_user_cb=(CheckBox)dialog.findViewById(R.id.user_login_enable_user_cb);

        final RadioButton  vod_after_alarm_rb = (RadioButton)dialog.findViewById(R.id.vod_after_alarm_rb);
        final RadioButton  cameraMasterRb = (RadioButton)dialog.findViewById(R.id.camera_master);
        final RadioButton  vod_rb = (RadioButton)dialog.findViewById(R.id.vod_rb);


        alert_user_name.setText(user_name_title);
        // In update mode the box is enabled only for users who are blocked. This lets a block be
        // cleared from here, but a new one cannot be set.
        user_login_enable_user_cb.setEnabled(false);
        final Button cancel= (Button)dialog.findViewById(R.id.user_alert_cancel);
        final Button ok= (Button)dialog.findViewById(R.id.user_alert_save);

        //set translate
        ((TextView)dialog.findViewById(R.id.textView2) ).setText(TranslationManager.getString(R.string.set_permissions));
        vod_after_alarm_rb.setText(TranslationManager.getString(R.string.layout_vod_after));
        vod_rb.setText(TranslationManager.getString(R.string.layout_vod_always));
        cameraMasterRb.setText(TranslationManager.getString(R.string.Users_activity_camera_master));
        ok.setText(TranslationManager.getString(R.string.layout_save));
        cancel.setText(TranslationManager.getString(R.string.Cancel));

        // For rows 0 and 2 the VOD buttons are hidden and camera master is checked. The save
        // handler then sees both VOD buttons unchecked and sends type 4.
        if (updateMode && (itemPotion==0 || itemPotion==2)){
            //camera master user: offer only the camera master permission
            dialog.findViewById(R.id.lin_lay_3).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.vod_rb).setVisibility(View.GONE);
            dialog.findViewById(R.id.vod_after_alarm_rb).setVisibility(View.GONE);

            dialog.findViewById(R.id.camera_master).setVisibility(View.VISIBLE);

            dialog.findViewById(R.id.vod_after_alarm_icon).setVisibility(View.GONE);
            cameraMasterRb.setChecked(true);
        }

        // The fields are read by position from the stored details list. This works because
        // reloadList builds the adapter over that same list, so list position and index are the
        // same.
        if (updateMode){
            alert_user_name.setText(RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).getUserName());
            alert_user_email.setText(RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).getEmail());
            alert_user_phone.setText(RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).getPhoneNo());
            user_email_notification_cb.setChecked(RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).isAlarmEnabled());
            user_login_notification_cb.setChecked(RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).isNotifyMasterOnLogin());
            user_login_enable_user_cb.setEnabled(RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).isUserBlocked());
            user_login_enable_user_cb.setChecked(RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).isUserBlocked());
            dialog.setTitle(user_name_title);

            // A stored profile id of 3 checks the VOD-always button. Other values leave the radio
            // states as the layout and the camera-master block set them.
            if(RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).getServerUserProfileID()==3) {
                vod_rb.setChecked(true);
            }

        }

        if (updateMode && itemPotion==1){
            //CMS user: fill in the details from the general settings
            dialog.findViewById(R.id.lin_lay_5).setVisibility(View.GONE);
            dialog.findViewById(R.id.user_alert_radio_group).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.cms_check_box).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.lin_lay_6).setVisibility(View.INVISIBLE);

            // The CMS email cannot be edited. The checkbox and the alarm-email flag come from the
            // general settings, not from the row.
            dialog.findViewById(R.id.alert_user_email).setEnabled(false);
            ((CheckBox)dialog.findViewById(R.id.cms_check_box)).setChecked(RuntimeStatusManager.getInstance().getGeneralSettings().isCMSCanVODAfterAlarm());
            user_email_notification_cb.setChecked(RuntimeStatusManager.getInstance().getGeneralSettings().isEmailAlarmsToCMS());
            alert_user_name.setVisibility(View.GONE);

        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // Reads the form, works out the subtype and the permission type, then runs through a chain
        // of cases in order; the first matching case wins. Valid cases either call
        // startActionAddUser78, or startUpdateCms for row 1, and then dismiss the dialog. Rejected
        // cases hide the loading screen and show a toast.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alert_user_name_st=alert_user_name.getText().toString().trim();
                final String alert_user_email_st=alert_user_email.getText().toString().trim();
                String alert_user_phone_st=alert_user_phone.getText().toString().trim();
                final boolean user_email_notification_cb_status =user_email_notification_cb.isChecked();
                final boolean user_login_notification_cb_status =user_login_notification_cb.isChecked();
                final boolean user_blocked_cb_status =user_login_enable_user_cb.isChecked();
                final boolean vodAfterAlarm = vod_after_alarm_rb.isChecked();
                final boolean vod = vod_rb.isChecked();
                // The flag records whether an email was entered. It is read only by onUserUpdated.
                email_user_exist = !alert_user_email_st.equals("") ? true: false;

                // Uses the same row mapping as the VOD handler in reloadList. In add mode
                // itemPotion is -1, so the result is 0.
                if (itemPotion==0) {
                    subType = 1;
                } else if (itemPotion==2) {
                    subType = 2;
                } else {
                    subType = 0;
                }

                //2 = vod after alarm, 3 = vod always, 4 = camera master
                if (vodAfterAlarm){
                    // 2 is VOD after alarm, 3 is VOD always, and 4 is camera master, which is
                    // chosen for rows 0 and 2 when neither VOD button is checked. In every other
                    // case an update keeps the stored server profile id and an add uses 0.
                    vodPermissionHD78 = 2;
                } else if (vod){
                    vodPermissionHD78 = 3;
                } else if (itemPotion==0 || itemPotion==2) {
                    vodPermissionHD78 = 4;
                } else {
                    // In add mode itemPotion is -1, so the ternary also prevents reading get(-1).
                    vodPermissionHD78 = updateMode ? RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).getServerUserProfileID() : 0;
                }
                // Shown before validation. Every rejecting case below hides it again, and the
                // success path leaves it to the request callbacks.
                toggleLoadingScreen(true);
                long timestamp =ConstantsData.getInstance().getCurrentTimestamp();

                // Add mode with a non-empty unused name and a valid email.
                if (!alert_user_name_st.equals("") && !updateMode && !isUserNameExists(alert_user_name_st) && !alert_user_email_st.equals("") && isValidEmail(alert_user_email_st)) {
                    startActionAddUser78(UsersActivity.this, userID, alert_user_name_st, alert_user_email_st, alert_user_phone_st, user_email_notification_cb_status, user_login_notification_cb_status, user_blocked_cb_status, vodPermissionHD78, false, timestamp, subType);
                    dialog.dismiss();
                } else if (!alert_user_name_st.equals("") && updateMode && itemPotion!=1 && alert_user_email_st.equals("") && RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).getUserName().equals(alert_user_name_st)) {
                    startActionAddUser78(UsersActivity.this,userID,alert_user_name_st,alert_user_email_st,alert_user_phone_st,user_email_notification_cb_status,user_login_notification_cb_status, user_blocked_cb_status,vodPermissionHD78,true, timestamp, subType);
                    dialog.dismiss();
                } else if (!alert_user_name_st.equals("") && updateMode && itemPotion!=1 && alert_user_email_st.equals("") && !RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).getUserName().equals(alert_user_name_st) && !isUserNameExists(alert_user_name_st)) {
                    startActionAddUser78(UsersActivity.this,userID,alert_user_name_st,alert_user_email_st,alert_user_phone_st,user_email_notification_cb_status,user_login_notification_cb_status, user_blocked_cb_status,vodPermissionHD78,true, timestamp, subType);
                    dialog.dismiss();
                } else if (!alert_user_name_st.equals("") && updateMode && itemPotion!=1 && !alert_user_email_st.equals("") && !RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).getUserName().equals(alert_user_name_st) && !isUserNameExists(alert_user_name_st) && isValidEmail(alert_user_email_st)) {
                        startActionAddUser78(UsersActivity.this,userID,alert_user_name_st,alert_user_email_st,alert_user_phone_st,user_email_notification_cb_status,user_login_notification_cb_status, user_blocked_cb_status,vodPermissionHD78,true, timestamp, subType);
                        dialog.dismiss();
                } else if (!alert_user_name_st.equals("") && updateMode && itemPotion!=1 && !alert_user_email_st.equals("") && RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).getUserName().equals(alert_user_name_st) && isValidEmail(alert_user_email_st)) {
                    startActionAddUser78(UsersActivity.this,userID,alert_user_name_st,alert_user_email_st,alert_user_phone_st,user_email_notification_cb_status,user_login_notification_cb_status, user_blocked_cb_status,vodPermissionHD78,true, timestamp, subType);
                    dialog.dismiss();
                } else if (updateMode && itemPotion==1 && (alert_user_email_st.equals("") || alert_user_email_st.contains("push"))) {
                    //if the user is CMS
                    JSONObject jsParam = new JSONObject(), jsTmp = new JSONObject();
                    try {
                        jsTmp.put("Email", alert_user_email_st)
                                .put("Name", "")
                                .put("Phone", alert_user_phone_st)
                                .put("ReceiveEmailOnAlarm", user_email_notification_cb_status)
                                .put("Timestamp", RuntimeStatusManager.getInstance().getCurrentRevisionNumberForCurrentSite())
                                .put("Timestamp", timestamp)
                                .put("VideoOnDemandAfterAlarm", ((CheckBox)dialog.findViewById(R.id.cms_check_box)).isChecked());


                        jsParam.put("Cms", jsTmp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Only the inner object is passed on, and requestSetCms builds the request
                    // from it.
                    startUpdateCms(jsTmp);

                    dialog.dismiss();

                } else if (!alert_user_name_st.equals("") && !updateMode && !isUserNameExists(alert_user_name_st) && alert_user_email_st.equals("")) {
                    startActionAddUser78(UsersActivity.this,userID,alert_user_name_st,alert_user_email_st,alert_user_phone_st,user_email_notification_cb_status,user_login_notification_cb_status, user_blocked_cb_status,vodPermissionHD78,false, timestamp, subType);
                    dialog.dismiss();
                } else if (!alert_user_name_st.equals("") && !updateMode && isUserNameExists(alert_user_name_st)) {
                    toggleLoadingScreen(false);
                    setInsiteToastMessage(R.string.user_activity_user_name_exists);
                } else if (!alert_user_name_st.equals("") && updateMode && !RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(itemPotion).getUserName().equals(alert_user_name_st) && isUserNameExists(alert_user_name_st)) {
                    toggleLoadingScreen(false);
                    setInsiteToastMessage(R.string.user_activity_user_name_exists);
                }else if (!alert_user_name_st.equals("") && !updateMode && !isUserNameExists(alert_user_name_st) && !alert_user_email_st.equals("") && !isValidEmail(alert_user_email_st)) {
                    toggleLoadingScreen(false);
                    setInsiteToastMessage(R.string.vod_activity_email_confirmation);
                }else if (!alert_user_name_st.equals("") && updateMode && !alert_user_email_st.equals("") && !isValidEmail(alert_user_email_st)) {
                    toggleLoadingScreen(false);
                    setInsiteToastMessage(R.string.vod_activity_email_confirmation);
                }  else {
                    toggleLoadingScreen(false);
                    setInsiteToastMessage(R.string.Users_activity_user_name_is_required);
                }

            }
        });
        // The dialog window is widened to full width after its content is set. The current
        // attributes are copied first, so only width and height change.
        WindowManager.LayoutParams params1 = new WindowManager.LayoutParams();
        Window window1 = dialog.getWindow();
        params1.copyFrom(window1.getAttributes());
        params1.width = WindowManager.LayoutParams.MATCH_PARENT;
        params1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window1.setAttributes(params1);
        dialog.show();
    }


    /**
     * Written by the save handler and read in onUserUpdated.
     */
    private boolean email_user_exist;
    /**
     * Mirrors the last updateMode passed to alertNewEditUser.
     */
    private boolean updateMode;

    /**
     * Sends the CMS settings to each valid camera of chosenSite. The first response whose
     * Result-Code header reads 0 counts as success and triggers a reload. If none does, the
     * loading screen is hidden and a connection toast is shown.
     */
    void startUpdateCms( final JSONObject jsParam ) {

        BasicRequestSet requestSet = new BasicRequestSet();

        if ( chosenSite.getCameraFromSwanModelArrayList() != null ) {
            int cameraCount = chosenSite.getCameraFromSwanModelArrayList().size();
            for ( int cameraIndex=0; cameraIndex < cameraCount; cameraIndex++ ) {
                CameraFromSwanModel cameraFromSwanModel = chosenSite.getCameraFromSwanModelArrayList().get( cameraIndex );

                if ( checkIfSessionKeyAndSessionIdAreValid( cameraFromSwanModel ) ) {

                    CameraRequestSetConfig requestSetConfig = new CameraRequestSetConfig(cameraFromSwanModel, null) ;
                    requestSetConfig = requestSetConfig.requestSetCms( jsParam );

                    requestSet.addRequest( cameraIndex, requestSetConfig );
                }
            }
        }

        requestSet.run( this, new BasicRequestSet.OnCompletionListener() {
            boolean isSuccess = false;

            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int requestIndex, BasicRequest.Response response) {
                if ( ! isFinishing() ) {
                    if ( !isSuccess ) {
                        // A missing or unparsable header falls back to -1, which counts as
                        // failure. For example, "0" succeeds and an absent header does not.
                        int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                        if (resultCode == 0) {
                            //successful.
                            isSuccess = true;
                            // On success the loading screen stays up. The reload chain hides it
                            // when reloadList finishes.
                            onUserUpdated();
                        }
                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if ( ! isFinishing() ) {
                    if (!isSuccess) {
                        toggleLoadingScreen(false);
                        setInsiteToastMessage(R.string.settings_activity_connection_problem);
                    }
                }
            }
        } );
    }

    /**
     * After an add, a scroll to the end of the list is posted for 2000 ms later. Both branches
     * post the same scroll. The adapter count is read when the runnable runs, so the scroll uses
     * whatever adapter reloadList has set by then. The list is then fetched again through
     * startUsersService.
     */
    void onUserUpdated() {
        if(!updateMode) {//add user
            if (email_user_exist) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        users_lv.smoothScrollToPosition(users_lv.getAdapter()!=null ? users_lv.getAdapter().getCount() : 0);
                    }
                }, 2000);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        users_lv.smoothScrollToPosition(users_lv.getAdapter()!=null ? users_lv.getAdapter().getCount() : 0);
                    }
                }, 2000);
            }
        }

        //reload
        startUsersService();
    }

    //adds the user or updates its permissions on every camera of the site
    void startActionAddUser78(Context context, int userID, String alert_user_name_st, String alert_user_email_st, String alert_user_phone_st,
                              boolean email_notification, boolean login_notification, boolean blocked,int vodPermission,
                              boolean updateMode, final long timestamp, int subType)
    {
        // The payload is {"Accounts": {"Timestamp", "Accounts": [...]}}, built from the stored
        // account array. There are three cases: add a new user by appending, add an existing user
        // by resending the array as is, or update by replacing the entry with a matching User.Id.
        JSONObject jsParam = new JSONObject();
        JSONArray jsUserList;

        try {
            JSONArray   jsTempUserList = RuntimeStatusManager.getInstance().getUsersJsonArray();

            JSONObject  jsAccounts = new JSONObject();
            JSONObject  jsUser = new JSONObject();
            JSONObject  jsEmailNotify = new JSONObject();
            JSONObject  jsUserId = new JSONObject();
            JSONObject  jsNotifyMaster = new JSONObject();
            // The caller's timestamp goes on the Accounts wrapper. The whole array is sent back,
            // not just the changed user.
            jsAccounts.put("Timestamp", timestamp);

            // The new-user case applies only when no stored entry already has this id. userExist
            // is given the id as a string.
            if ((!updateMode && !CameraRequestSetConfig.userExist(jsTempUserList, String.valueOf(userID))) ) {
                /**
                 * ADDING USER
                 */
                jsUser.put("Name", alert_user_name_st.toLowerCase());
                jsUser.put("Email", alert_user_email_st);
                jsUser.put("Phone", alert_user_phone_st);
                jsEmailNotify.put("Enabled", email_notification);
                jsUser.put("EmailNotification", jsEmailNotify);
                jsNotifyMaster.put("Enabled", login_notification);
                jsUser.put("NotifyMasterOnVod", jsNotifyMaster);
                jsUserId.put("Id", userID);
                jsUser.put("User", jsUserId);
                // A new user is always sent unblocked, whatever the checkbox says.
                jsUser.put("Blocked", false);

                jsUser.put("Type", vodPermission);
                jsUser.put("SubType", subType);
                // JSONArray.put appends to jsTempUserList itself and returns that same array, so
                // jsUserList is the same object.
                jsUserList = jsTempUserList.put( jsUser );

                jsAccounts.put("Accounts", jsUserList);
                jsParam.put("Accounts", jsAccounts);
            } else if (!updateMode && CameraRequestSetConfig.userExist(jsTempUserList, String.valueOf(userID))) {
                jsAccounts.put("Accounts", jsTempUserList);
                jsParam.put("Accounts", jsAccounts);
            } else {
                // Update looks for an entry that has a Type and a User.Id equal to userID. If none
                // matches, jsParam stays empty.
                int len = jsTempUserList.length();

                for (int j = 0; j < len; j++) {
                    if (jsTempUserList.getJSONObject(j).has("Type") && jsTempUserList.getJSONObject(j).getJSONObject("User").has("Id")) {
                        if ( jsTempUserList.getJSONObject( j ).getJSONObject("User").getInt("Id") == userID ) {
                            /**
                             * UPDATE USER
                             */
                            jsUser.put("Name", alert_user_name_st.toLowerCase());
                            jsUser.put("Email", alert_user_email_st);
                            jsUser.put("Phone", alert_user_phone_st);
                            jsEmailNotify.put("Enabled", email_notification);
                            jsUser.put("EmailNotification", jsEmailNotify);
                            jsNotifyMaster.put("Enabled", login_notification);
                            jsUser.put("NotifyMasterOnVod", jsNotifyMaster);
                            jsUserId.put("Id", userID);
                            jsUser.put("User", jsUserId);
                            jsUser.put("Blocked", blocked);

                            jsUser.put("Type", vodPermission);
                            jsUser.put("SubType", subType);
                            // put with an index replaces the entry at j in place. The loop then
                            // stops at the first match.
                            jsUserList = jsTempUserList.put(j, jsUser);

                            jsAccounts.put("Accounts", jsUserList);
                            jsParam.put("Accounts", jsAccounts);
                            break;
                        }
                    }
                }
            }
        }
        catch ( Exception e ) {
        }

        BasicRequestSet requestSet = new BasicRequestSet();

        // Requests are queued under their camera index, as in startUpdateCms.
        if ( chosenSite.getCameraFromSwanModelArrayList() != null ) {
            int cameraCount = chosenSite.getCameraFromSwanModelArrayList().size();
            for ( int cameraIndex=0; cameraIndex < cameraCount; cameraIndex++ ) {
                CameraFromSwanModel cameraFromSwanModel = chosenSite.getCameraFromSwanModelArrayList().get( cameraIndex );

                if ( checkIfSessionKeyAndSessionIdAreValid( cameraFromSwanModel ) ) {

                    CameraRequestSetConfig requestSetConfig = new CameraRequestSetConfig(cameraFromSwanModel, null) ;
                    requestSetConfig = requestSetConfig.requestSetUser78( jsParam );

                    requestSet.addRequest( cameraIndex, requestSetConfig );
                }
            }
        }

        requestSet.run( this, new BasicRequestSet.OnCompletionListener() {
            boolean isSuccess = false;

            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int requestIndex, BasicRequest.Response response) {
                if ( ! isFinishing() ) {
                    if ( !isSuccess ) {
                        // Success is judged the same way as in startUpdateCms: a Result-Code
                        // header of 0, with -1 when it is missing.
                        int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                        if (resultCode == 0) {
                            //successful.
                            isSuccess = true;
                            onUserUpdated();
                        }
                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if ( ! isFinishing() ) {
                    if (!isSuccess) {
                        toggleLoadingScreen(false);
                        setInsiteToastMessage(R.string.settings_activity_connection_problem);
                    }
                }
            }
        } );
    }

    /**
     * Trims both sides and compares case-sensitively against every row, the CMS row included. For
     * example, " Bob " matches a row named "Bob", but "Bob" does not match "bob".
     */
    private boolean isUserNameExists(String alert_user_name_st) {
        boolean find_user=false;
        for(int p=0;p<RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().size();p++){
            if(RuntimeStatusManager.getInstance().getUsersDetailsModelArrayList().get(p).getUserName().trim().equals(alert_user_name_st.trim())){
                find_user=true;
                break;
            }
        }
        return find_user;
    }

    /**
     * The body is empty. The single View parameter matches the signature Android uses for onClick
     * handlers declared in layout XML.
     */
    public void fireDim(View view) {

    }
}
