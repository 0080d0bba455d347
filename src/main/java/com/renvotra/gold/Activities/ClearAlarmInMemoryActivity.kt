/*
 * Shows the alarm events of one area and lets the user clear that area's alarm memory. onCreate
 * binds the views, builds the adapter over the shared alarmEventsListData list and calls
 * launchEventsServer. That method sends one get-alarms request per camera that is logged in and
 * has a valid session, then fills the list from the responses. If no request could be queued, it
 * falls back to stored push notifications instead. The clear button either calls the area panel's
 * clearAlarmInMemory or sends area control requests through controlAreaState, which then calls
 * exit to reset cached area state and go back.
 */
package com.renvotra.gold.Activities

import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Area
import com.renvotra.gold.Adapters.AlarmEventsAdapter
import com.renvotra.gold.Databases.PushRepository
import com.renvotra.gold.Dialogs.PushEventsControl
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Interfaces.IPanel
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.Managers.LabelTranslationManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Models.EventDetailsModel
import com.renvotra.gold.Models.PushModel
import com.renvotra.gold.R
import com.renvotra.gold.getInt
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.CameraRequestAreasControl
import com.renvotra.gold.volley.CameraRequestGetAlarms
import com.renvotra.gold.volley.CameraRequestGetEvents
import pl.droidsonroids.gif.GifTextView

class ClearAlarmInMemoryActivity : InsightBaseActivity() {

    internal lateinit var areas_background_view: ImageView
    internal lateinit var areas_indicators_view: ImageView
    internal lateinit var area_name: TextView
    internal lateinit var clear_alarm_btn: ImageView
    internal lateinit var back_btn: Button
    internal lateinit var alarm_list: RecyclerView
    internal lateinit var progress_bar: GifTextView
    internal lateinit var alarmEventsAdapter: AlarmEventsAdapter
    /**
     * True while a get-alarms request set is in flight, so launchEventsServer never runs two sets
     * at once.
     */
    internal var mAlarmListIsRefreshing = false
    /**
     * Set when a refresh is asked for during an in-flight set; onRequestSetCompleted then reruns
     * launchEventsServer once instead of hiding the progress bar.
     */
    internal var mShouldRefreshAlarmList = false
    /**
     * Blocks repeated clear taps until the current control request set completes, where it is
     * reset.
     */
    internal var mIsControllingAreaState: Boolean = false
    /**
     * The list the adapter displays; launchEventsServer and loadEventsFromNotifications both clear
     * or replace its contents in place, so the adapter keeps the same instance.
     */
    internal lateinit var alarmEventsListData: ArrayList<EventDetailsModel>

    private fun launchEventsServer() {
        if (isFinishing) return

        if (mAlarmListIsRefreshing) {
            mShouldRefreshAlarmList = true
            return
        }
        mAlarmListIsRefreshing = true

        val rsManager = RuntimeStatusManager.getInstance()

        val mSiteLoginOneSiteSwanData = rsManager.siteLoginOneSiteSwanData
        // The extra defaults to -1 and is incremented, so a missing extra gives area number 0, and
        // an extra of 2 requests area 3.
        val areaNum = intent.getIntExtra("area_num_for_get", -1) + 1
        val _requestSet = BasicRequestSet()
        // Stale rows are removed and the adapter is notified before any request starts, so the old
        // list does not show under the progress bar.
        alarmEventsListData.clear()
        alarmEventsAdapter.notifyDataSetChanged()

        progress_bar.visibility = View.VISIBLE
        val arrayListCameraSwanModel = mSiteLoginOneSiteSwanData.cameraFromSwanModelArrayList
        if (arrayListCameraSwanModel != null) {
            var _i = 0
            for (cameraFromSwanModel in arrayListCameraSwanModel) {

                // every camera in the swan must have a valid session key and session id
                if (checkIfSessionKeyAndSessionIdAreValid(cameraFromSwanModel)) {
                    if (cameraFromSwanModel.isLoggedIn) {
                        val cameraRequestGetAlarms = CameraRequestGetAlarms(cameraFromSwanModel, areaNum, null)
                        // The tag is the camera's index in the full camera list, counting skipped
                        // cameras too, so tags can have gaps: if camera 1 is skipped, the tags are
                        // 0 and 2.
                        cameraRequestGetAlarms.tag = _i
                        _requestSet.addRequest(cameraRequestGetAlarms)
                    }
                }

                _i++
            }
        }

        _requestSet.run(this, object : BasicRequestSet.OnCompletionListener {

            internal var isSuccess = false
            override fun onRequestCompleted(requestSet: BasicRequestSet, idOfRequest: Int, response: BasicRequest.Response) {
                if (isFinishing) return

                // no need to continue as the list data has already been retrieved
                if (isSuccess) return

                // Responses with empty data are ignored. The first response that parses to at
                // least one event sets isSuccess, and later responses are dropped, so the list
                // ends up holding the events of a single response.
                if (!TextUtils.isEmpty(response.data)) {
                    alarmEventsListData.addAll(CameraRequestGetEvents.parseTheCameraData(response.data, mSiteLoginOneSiteSwanData))
                    alarmEventsAdapter.notifyDataSetChanged()
                    isSuccess = alarmEventsListData.size > 0
                }
            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                if (isFinishing) return
                // The flag is cleared before the rerun check so that the recursive
                // launchEventsServer call gets past its own guard.
                mAlarmListIsRefreshing = false
                if (mShouldRefreshAlarmList) {
                    mShouldRefreshAlarmList = false
                    launchEventsServer()
                } else {
                    progress_bar.visibility = View.GONE
                    // The fallback runs only when no request was queued at all, not when requests
                    // ran and returned nothing.
                    if (requestSet.requestList.size() == 0)
                        loadEventsFromNotifications()
                }
            }
        })
    }

    /**
     * Reads the site's pushes from PushRepository on a background thread and keeps the alarm ones.
     * It then replaces the list contents on the UI thread in onPostExecute, where adapter changes
     * are allowed.
     */
    fun loadEventsFromNotifications() {
        object : AsyncTask<Unit, Any, Unit>() {
            var eventList: ArrayList<EventDetailsModel> = arrayListOf()
            override fun doInBackground(vararg params: Unit?) {
                val repository = PushRepository(this@ClearAlarmInMemoryActivity)
                val selectedSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
                val pushForSite = PushEventsControl.sortByInternalIdAndDate(repository.getPushForSite(selectedSite?.siteUserId))
                // For an empty push list the size is -1 and the range 0..-1 is empty. Otherwise
                // indices 0 through min(last index, 10) are read, so at most the first 11 sorted
                // pushes are examined, and only the alarms among them are kept.
                val size = pushForSite.size - 1
                for (i in 0..Math.min(size, 10)) {
                    val push = pushForSite[i]
                    val isAlarm = PushModel.isAlarm(push.type.getInt(0))
                    if (!isAlarm)
                        continue
                    eventList.add(EventDetailsModel.fromPushModel(push))
                }
            }

            override fun onPostExecute(result: Unit?) {
                super.onPostExecute(result)
                alarmEventsListData.clear()
                alarmEventsListData.addAll(eventList)
                alarmEventsAdapter.notifyDataSetChanged()
            }
        }.execute()
    }

    /**
     * Resets the cached areaState to 0 in both the camera and IP module area lists, then leaves
     * the screen. Each write sits in its own try block, so a bad index in one list does not stop
     * the other resets or the back navigation.
     */
    internal fun exit() {
        if (RuntimeStatusManager.getInstance().areaControlSummary != null && RuntimeStatusManager.getInstance().areaControlSummary.areaControlModelArrayList != null && RuntimeStatusManager.getInstance().areaControlSummary.areaControlModelArrayList.size > 0) {
            // reset the cached area state
            try {
                RuntimeStatusManager.getInstance().areaControlSummary
                        .areaControlModelArrayList[intent.getIntExtra("area_position", 1)].areaState = 0
                Log.d(this::class.java.name, "area cam " + intent.getIntExtra("area_position", 1))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // Area number 0 also resets entry 0; for example, area_position 2 with area_num 0
                // resets entries 2 and 0.
                if (intent.getIntExtra("area_num", -1) == 0) {
                    RuntimeStatusManager.getInstance().areaControlSummary
                            .areaControlModelArrayList[0].areaState = 0
                    Log.d(this::class.java.name, "area cam 0")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (RuntimeStatusManager.getInstance().areaControlSummary != null && RuntimeStatusManager.getInstance().areaControlSummary.areaControlModelArrayListFromIPModule != null && RuntimeStatusManager.getInstance().areaControlSummary.areaControlModelArrayListFromIPModule.size > 0) {
            // reset the cached area state
            try {
                RuntimeStatusManager.getInstance().areaControlSummary
                        .areaControlModelArrayListFromIPModule[intent.getIntExtra("area_position", 1)].areaState = 0
                Log.d(this::class.java.name, "area IPModule " + intent.getIntExtra("area_position", 1))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                if (intent.getIntExtra("area_num", -1) == 0) {
                    RuntimeStatusManager.getInstance().areaControlSummary
                            .areaControlModelArrayListFromIPModule[0].areaState = 0
                    Log.d(this::class.java.name, "area IPModule 0")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        onBackPressed()
    }

    internal fun initActionBar() {
        // init action bar layout
        setActionBar(R.layout.ab_system_screen)
        // The arm-all, disarm-all and menu controls of the shared action bar layout are hidden on
        // this screen.
        supportActionBar!!.customView.findViewById<View>(R.id.btnArmAll).visibility = View.GONE
        supportActionBar!!.customView.findViewById<View>(R.id.btnDisarmAll).visibility = View.GONE
        supportActionBar!!.customView.findViewById<View>(R.id.menu_lay).visibility = View.GONE


        // show the site label as page title
        if (findViewById<View>(R.id.tv_title_of_page) != null) {
            val tv_user_name = findViewById<View>(R.id.tv_title_of_page) as TextView
            val sitesFromDbModel = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
            // trim with it <= ' ' strips leading and trailing spaces and control characters from
            // the label.
            tv_user_name.text = sitesFromDbModel.siteLabel.trim { it <= ' ' }
            (findViewById<View>(R.id.tv_title_of_page) as TextView).setTextColor(Color.WHITE)
        }
    }

    override fun onResume() {
        super.onResume()

        // go back to the sites list once the session is over
        val rsManeger = RuntimeStatusManager.getInstance()
        if (rsManeger.isSessionOver) {
            val intent = Intent(this, SitesListActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing SitesListActivity in the task to the
            // front and finishes the activities above it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        allowKickOut()

        setContentView(R.layout.clear_alarm_in_memory_activity_layout)

        findViews()

        initActionBar()

        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        alarm_list.layoutManager = llm

        back_btn.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        areas_indicators_view.setImageLevel(1)
        // The label shows the current translatedOrOriginal text at once, and the listener replaces
        // it when a translation finishes.
        area_name.text = LabelTranslationManager.getInstance().addTranslatable(intent.getStringExtra("area_name"), object : LabelTranslationManager.OnTranslateFinishListener {
            override fun onTranslationFinish(manager: LabelTranslationManager?, translatable: LabelTranslationManager.Translatable?, newTranslation: Boolean) {
                area_name.text = translatable!!.translatedOrOriginal
            }
        }).translatedOrOriginal

        clear_alarm_btn.setOnClickListener {
            // On this path the panel of the Area at "area_position" clears the alarm memory. Both
            // the success and failure callbacks post to the main looper, so the progress bar is
            // hidden on the UI thread whichever thread calls them. This path does not call exit,
            // so the screen stays open.
            if (intent.getBooleanExtra("ip150OnSite", false)) {
                progress_bar.visibility = View.VISIBLE
                ((RuntimeStatusManager.getInstance().areaControlSummary.getAreasTheOriginal()
                        .get(intent.getIntExtra("area_position", 1)) as Area).panel as IPanel).clearAlarmInMemory(
                        arrayOf(TAction<String> {
                            Handler(Looper.getMainLooper()).post {
                                progress_bar.visibility = View.GONE
                            }
                        }), arrayOf(TAction<String> {
                    Handler(Looper.getMainLooper()).post {
                        progress_bar.visibility = View.GONE
                    }
                }))
            } else {
                // Sends 8 as changeToArmStatus for the area in "area_num"; controlAreaState closes
                // the screen through exit when its requests finish.
                controlAreaState(intent.getIntExtra("area_num", -1), 8)
                progress_bar.visibility = View.VISIBLE
            }
        }

        // The list and adapter must exist before launchEventsServer, which clears and notifies
        // them; touching the lateinit fields earlier would throw.
        alarmEventsListData = ArrayList()
        alarmEventsAdapter = AlarmEventsAdapter(this, alarmEventsListData)
        alarm_list.adapter = alarmEventsAdapter
        progress_bar.visibility = View.GONE

        launchEventsServer()
    }

    /**
     * Sends one area control request per camera with a valid session, tagged by camera index. When
     * the whole set completes, it calls exit.
     */
    private fun controlAreaState(areaID: Int, changeToArmStatus: Int) {
        if (isFinishing) return
        // dont let multiple actions
        if (mIsControllingAreaState) return

        mIsControllingAreaState = true

        val rsManager = RuntimeStatusManager.getInstance()
        val mSite = rsManager.siteLoginOneSiteSwanData
        val _requestSet = BasicRequestSet()
        progress_bar.visibility = View.VISIBLE

        // area control for all
        val arrayListCameraSwanModel = mSite.cameraFromSwanModelArrayList
        // Cameras are included whenever their session is valid; here there is no isLoggedIn check
        // and no null check on the list.
        for (i in 0 until arrayListCameraSwanModel.size) {
            val cam = arrayListCameraSwanModel[i]

            // every camera in the swan must have a valid session key and session id
            if (checkIfSessionKeyAndSessionIdAreValid(cam)) {
                val cameraRequestAreasControl = CameraRequestAreasControl(cam, areaID, changeToArmStatus, null)
                cameraRequestAreasControl.tag = i
                _requestSet.addRequest(cameraRequestAreasControl)
            }
        }

        _requestSet.run(this, object : BasicRequestSet.OnCompletionListener {
            internal var isSuccess = false
            // Individual responses are not inspected; only completion of the whole set matters.
            override fun onRequestCompleted(requestSet: BasicRequestSet, idOfRequest: Int, response: BasicRequest.Response) {
                if (isFinishing) return

            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                if (isFinishing) return

                progress_bar.visibility = View.GONE
                mIsControllingAreaState = false
                // exit runs whether the requests succeeded or not, so the cached area state is
                // reset and the screen closes either way.
                exit()
            }
        })
    }

    /**
     * Must run after setContentView and before any of the lateinit view fields are used, as
     * onCreate does.
     */
    internal fun findViews() {
        areas_background_view = findViewById(R.id.areas_background_view)
        areas_indicators_view = findViewById(R.id.areas_indicators_view)
        area_name = findViewById(R.id.area_name)
        clear_alarm_btn = findViewById(R.id.clear_alarm_btn)
        back_btn = findViewById(R.id.back_btn)
        alarm_list = findViewById(R.id.alarm_list)
        progress_bar = findViewById(R.id.progress_bar)
    }

}
