/*
 * Hosts the app's main screen. It inflates a view-bound layout, re-parents it inside a custom
 * sliding drawer menu, finds the Navigation host and places a banner ad. It also starts a Play
 * in-app update check. handleLaunch, a launch callback that also runs when the update flow is
 * cancelled, does several jobs: it records this activity as the dashboard and, for non-pro users,
 * shows at most one prompt chosen by launch count, then the launch ads. It may then show an update
 * dialog, resend the device's push registration when the saved device details differ, and
 * subscribe to Firebase messaging topics. The back key walks through a fixed order: the tools
 * destination, then opening the drawer, then closing search, then the exit flow. setUpNavigation
 * must run after setContentView because it detaches the content view's first child.
 */
package com.gartatra.island.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import appupdate.InAppUpdateManager
import appupdate.UpdateFailureListener
import appupdate.UpdateInfoListener
import appupdate.UpdateResumeListener
import appupdate.UpdateStateListener
import base.BaseActivity
import callbacks.DestinationListener
import callbacks.MainClickListener
import com.gartatra.island.mynav.ui.tools.ToolsFragment
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import config.AppConfig
import config.AdConfig
import databinding.ActivityNewMainBinding
import device.DeviceInfo
import drift.DriftDrawer
import drift.DriftDrawerLayout
import drift.DriftItemClickListener
import drift.DriftLayoutListener
import engine.app.exitapp.ExitAdsActivity
import engine.app.exitapp.ExitAdsType2Activity
import engine.app.ui.AboutUsActivity
import app.engine.AdManager
import app.engine.EngineHandler
import app.engine.GcmResponseListener
import app.engine.ClickIntentHandler
import app.engine.PromptHelper
import app.engine.TopicSubscribeListener
import app.engine.TopicUnsubscribeListener
import app.engine.VersionTopicListener
import listener.AppLaunchListener
import model.GcmRequestData
import app.ads.network.AdRequestManager
import transformation.CompositeTransformation
import transformation.DriftTransformation
import transformation.Transformation
import ads.inhouse.AppUtils
import util.DebugLog
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import callback.RefreshListener
import com.island.appnextg.R

/**
 * Implements the launch callback and the drift layout callback; showBanner, hideBanner and onNoOp
 * are the overrides that serve them.
 */
class NewMainActivity : BaseActivity(),
    AppLaunchListener,
    DriftLayoutListener {

    /**
     * Set in onCreate right after inflation; onCreate dereferences it with !! while later methods
     * use safe calls.
     */
    var binding: ActivityNewMainBinding? = null
    var navController: NavController? = null
    /**
     * Read only by onKeyDown: while false, the back key navigates to the tools destination instead
     * of reaching the drawer or exit handling; nothing in this class assigns it.
     */
    var drawerActive: Boolean = false
    /**
     * Created in onCreate; onActivityResult and onRestart dereference it with !!, so they rely on
     * onCreate having run first.
     */
    var appUpdateManager: InAppUpdateManager? = null
    /**
     * Assigned at the start of setUpNavigation and used later by onKeyDown to check and open the
     * drawer.
     */
    private lateinit var driftDrawer: DriftDrawer
    /**
     * Maps a drawer item index to its action, and the indices follow the order of the icon and
     * title lists built in setUpNavigation: 0 pro, 1 settings, 2 tutorial, 3 rate, 4 more apps, 5
     * share, 6 feedback, 7 about. Each branch first logs its own analytics event; an index outside
     * 0 to 7 does nothing.
     */
    private val navItemClickListener: (Int, View) -> Unit = { index, _ ->
        if (index == 0) {
            AppUtils.logFirebaseEvent(
                this,
                "FireBase_more_pro"
            )
            AdManager.getInstance().showRemoveAdsPrompt(this)
        } else if (index == 1) {
            AppUtils.logFirebaseEvent(
                this,
                "FireBase_more_settings"
            )
            startActivity(
                Intent(
                    this,
                    SettingActivity::class.java
                )
            )
            // The interstitial is requested after the Settings activity has been started, so both
            // are queued from the same tap.
            AdManager.getInstance().showInterstitial(this)
        } else if (index == 2) {
            AppUtils.logFirebaseEvent(
                this,
                "FireBase_more_tutorial"
            )
            TutorialActivity.launch(this)
            AdManager.getInstance().showInterstitial(this)
        } else if (index == 3) {
            AppUtils.logFirebaseEvent(
                this,
                "FireBase_more_rate_us"
            )
            // Passes true here, whereas the launch-count prompts in handleLaunch pass false to the
            // same method.
            PromptHelper().showRateDialog(true, this)
        } else if (index == 3) {
            AppUtils.logFirebaseEvent(
                this,
                "FireBase_more_rate_us"
            )
            PromptHelper().showRateDialog(true, this)
        } else if (index == 4) {
            AppUtils.logFirebaseEvent(
                this,
                "FireBase_more_more_apps"
            )
            // Parsing the configured URL and starting an external viewer can throw, for example
            // when no app can handle the link; the exception is printed so a menu tap cannot crash
            // the screen.
            try {
                val webIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(AppConfig.moreAppsUrl)
                )
                // The new-task flag is set because the link opens in another app's activity.
                webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(webIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (index == 5) {
            AppUtils.logFirebaseEvent(
                this,
                "FireBase_more_share_apps"
            )
            AppUtils().shareApp(this)
        } else if (index == 6) {
            AppUtils.logFirebaseEvent(
                this,
                "FireBase_more_feedback"
            )
            AppUtils().sendFeedback(this)
        } else if (index == 7) {
            AppUtils.logFirebaseEvent(
                this,
                "FireBase_more_about_us"
            )
            AdManager.getInstance()
            AdConfig(this)
            startActivity(
                Intent(
                    this,
                    AboutUsActivity::class.java
                )
            )
        }
    }

    /**
     * Order matters: the content view must be set before setUpNavigation detaches it, and the
     * navigation host is looked up only after that re-parenting is done.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewMainBinding.inflate(layoutInflater)
        val view = binding!!.root
        setContentView(view)
        setSupportActionBar(binding!!.toolbar)
        if (supportActionBar != null) {
            // Hides the action bar's own title so the toolbar shows only the layout's views.
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        setUpNavigation(binding!!.toolbar)

        // The host is now inside the drift drawer, but it still hangs under the content view, so
        // lookup by id still finds it.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_new_main)

        navController?.addOnDestinationChangedListener(DestinationListener(this))

        // Wraps the Play update manager; the factory-created manager is stored into it through
        // also before its update-info task is taken.
        appUpdateManager = InAppUpdateManager(this)
        // Requests the current update info from Play.
        val appUpdateInfoTask: Task<AppUpdateInfo> =
            AppUpdateManagerFactory.create(this).also { appUpdateManager!!.updateManager = it }.appUpdateInfo


        // The install-state listener is attached before the info task's listeners, so it is ready
        // when UpdateInfoListener acts on the result.
        appUpdateManager!!.installStateUpdatedListener = UpdateStateListener(appUpdateManager!!)
        // Registers the success and failure listeners of the update check.
        appUpdateInfoTask.addOnSuccessListener(
            UpdateInfoListener(
                appUpdateManager!!,
                this
            )
        ).addOnFailureListener(UpdateFailureListener(this))

        // The banner view from AdManager goes into the adsbanner container; showBanner and
        // hideBanner later toggle only that container's visibility.
        val adsHolderView = binding?.adsbanner
        val bannerView = AdManager.getInstance().getBannerView(this)
        adsHolderView?.addView(bannerView)

        // The same click listener class serves three views, told apart by the ids 0, 1 and 2.
        binding?.ll?.setOnClickListener(MainClickListener(this, 0))

        binding?.imgSearch?.setOnClickListener(MainClickListener(this, 1))

        binding?.imgCross?.setOnClickListener(MainClickListener(this, 2))
    }

    /**
     * Only results for the update request code are handled. Any result other than OK, whether a
     * cancel or an error, marks the update as cancelled and then runs handleLaunch so the launch
     * prompts and ads still happen; an OK result is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /* Check if request code is request For AppUpate */
        if (requestCode == InAppUpdateManager.REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                appUpdateManager!!.onUpdateCanceled()
                handleLaunch()
                println("InAppUpdateManager MainActivity.onActivityResult RESULT_CANCELED $resultCode")
            } else {
                println("InAppUpdateManager MainActivity.onActivityResult RESULT_OK $resultCode")
            }
        }
    }

    /**
     * Each time the activity comes back from being stopped, update info is queried again and
     * handed to UpdateResumeListener.
     */
    public override fun onRestart() {
        super.onRestart()
        appUpdateManager!!.updateManager.appUpdateInfo.addOnSuccessListener(
            UpdateResumeListener(
                appUpdateManager!!
            )
        )
    }

    /**
     * Builds the drawer around the existing content: it creates the menu items, takes the content
     * root out of the window, puts it into the drift drawer as the main view, and puts the drawer
     * back in its place.
     */
    private fun setUpNavigation(toolbar: Toolbar) {
        /* Setup the DriftNav */
        driftDrawer = DriftDrawer(
            this
        )
        // Converts 100 dp to pixels for the maximum drag distance; at a density of 2.75 this gives
        // round(275.0) = 275.
        val px100 = Math.round(
            100 * resources.displayMetrics.density
        )
        // The icon and title lists are parallel, so index i pairs an icon with a title, and both
        // must keep the index order that navItemClickListener expects.
        val iconsSelected = ArrayList<Int>()
        iconsSelected.add(R.drawable.ic_menu_pro)
        iconsSelected.add(R.drawable.ic_setting)
        iconsSelected.add(R.drawable.ic_info_circle)
        iconsSelected.add(R.drawable.ic_rate_us)
        iconsSelected.add(R.drawable.ic_more_apps)
        iconsSelected.add(R.drawable.ic_share_apps)
        iconsSelected.add(R.drawable.ic_feedback)
        iconsSelected.add(R.drawable.ic_about_us)
        val tagArray = ArrayList<String>()
        tagArray.add(resources.getString(R.string.pro_account))
        tagArray.add(resources.getString(R.string.title_settings))
        tagArray.add(resources.getString(R.string.how_it_work))
        tagArray.add(resources.getString(R.string.rate_us))
        tagArray.add(resources.getString(R.string.more_apps))
        tagArray.add(resources.getString(R.string.share_apps))
        tagArray.add(resources.getString(R.string.feedback))
        tagArray.add(resources.getString(R.string.about_us))

        //Setup the DriftDrawer
        driftDrawer.setMaxHorizontalDrag(px100)
        // The drawer starts in its closed state.
        driftDrawer.setClosed(true)
        val colorBg = resources
            .getColor(R.color.colorNavigation)
        val itemSelectedColor = resources
            .getColor(R.color.colorItemHighLight)
        driftDrawer.setNavColor(colorBg)
        driftDrawer.setItemHighlightColor(itemSelectedColor)
        driftDrawer.setNavItemClickListener(navItemClickListener)
        driftDrawer.setDriftLayoutListener(this)

        //Construct the DriftDrawer view and add it to the decor layout.
        val decor = findViewById<ViewGroup>(android.R.id.content)
        // The first child of the content frame is the binding root set in onCreate. All children
        // are removed before reuse because a view that still has a parent cannot be added to
        // another one.
        val resultView = decor.getChildAt(0)
        decor.removeAllViews()
        driftDrawer.id = R.id.pop_out_layout
        // The same view is also added to the drawer again at the end of this method, after the
        // menu has been built.
        driftDrawer.setMainView(resultView)
        // Set the transformations used in the drawer's transition.
        val listTransformation: List<Transformation> = Arrays.asList(
            DriftTransformation(1),
            DriftTransformation(0)
        )
        // Two drift transformations with the arguments 1 and 0 are combined into one composite for
        // the drawer's transition.
        driftDrawer.setTransformation(
            CompositeTransformation(listTransformation)
        )

        //Create the SubNav
        val scrollView = ScrollView(
            driftDrawer.context
        )

        // Set layoutparams
        val linearParams = LinearLayout.LayoutParams(
            driftDrawer.navWidth,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The nav container is stacked vertically and centred; linearParams gives it the drawer's
        // nav width and full height and is reused when it is placed in the scroll view.
        driftDrawer.navContainer.orientation = LinearLayout.VERTICAL
        linearParams.gravity = Gravity.CENTER_HORIZONTAL
        driftDrawer.navContainer.layoutParams = linearParams
        driftDrawer.navContainer.gravity = Gravity.CENTER_HORIZONTAL

        val iconsLength = iconsSelected.size

        // Item 0 uses the pro layout and takes nothing from the icon or title lists, and its click
        // listener gets mode 0; every other item fills the icon and title of the generic layout
        // and gets mode 1.
        for (i in 0 until iconsLength) {
            if (i == 0) {
                // Inflating with a null parent means the root layout attributes from the XML are
                // not applied; the item keeps default layout params when added.
                val itemView = driftDrawer.activity.layoutInflater.inflate(
                    R.layout.custom_menu_pro,
                    null
                )
                val linearLayout = itemView.findViewById<LinearLayout>(R.id.ll)
                driftDrawer.navContainer.addView(itemView)
                // Each clickable row is appended to navItems in loop order, so its position there
                // equals its menu index i.
                driftDrawer.navItems.add(linearLayout)
                val listener = DriftItemClickListener(
                    driftDrawer,
                    i,
                    linearLayout,
                    0
                )
                linearLayout.setOnClickListener(listener)
            } else {
                val itemView = driftDrawer.activity.layoutInflater.inflate(
                    R.layout.custom_menu,
                    null
                )
                val linearLayout = itemView.findViewById<LinearLayout>(R.id.ll)
                val imageView = itemView.findViewById<ImageView>(R.id.iv)
                val titleView = itemView.findViewById<TextView>(R.id.tv)

                titleView.text = tagArray[i]
                imageView.setImageResource(iconsSelected[i])

                driftDrawer.navContainer.addView(itemView)
                driftDrawer.navItems.add(linearLayout)

                val listener = DriftItemClickListener(
                    driftDrawer,
                    i,
                    linearLayout,
                    1
                )
                linearLayout.setOnClickListener(listener)
            }

        }

        /* Finish the SetUp subnav */
        driftDrawer.addView(scrollView)
        scrollView.addView(driftDrawer.navContainer, linearParams)
        // Highlights whichever position the drawer already holds as selected, once all rows exist.
        driftDrawer.selectItem(driftDrawer.selectedPosition)

        /* Set up the custom drawer layout that holds the DriftDrawer */
        val drawerLayout = DriftDrawerLayout(this)
        // The custom drawer layout holds the drift drawer so that ActionBarDrawerToggle has a
        // drawer layout to drive from the toolbar's navigation button.
        drawerLayout.setNavLayout(driftDrawer)

        //Attach an ActionBarDrawerToggle to the drawer layout and sync its indicator
        val actionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar, R.string.drawer_open, R.string.drawer_close
        )
        // Syncs the toggle's indicator with the drawer's current closed state; the toggle is then
        // registered as the drawer's listener so it follows open and close events.
        actionBarDrawerToggle.syncState()
        driftDrawer.setDrawerListener(actionBarDrawerToggle)
        driftDrawer.addView(resultView)
        // The drawer, now holding both the menu scroll view and the original content, becomes the
        // content frame's only child.
        decor.addView(driftDrawer)
        // Set after syncState, which installs the toggle's own indicator, so this custom icon
        // replaces it.
        binding?.toolbar?.setNavigationIcon(R.drawable.ic_nav)
    }

    /**
     * Runs the launch-time work in a fixed order: the dashboard record, the prompts and launch ads
     * for non-pro users, the update dialog, the push registration and finally the topic
     * subscriptions, and then it schedules a delayed click-intent handler.
     */
    override fun handleLaunch() {

        val adManager = AdManager.getInstance()

        /*set DashboardName*/
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = sharedPref.edit()
        editor.putString(
            "DashboardName",
            NewMainActivity::class.java.name
        )
        // commit writes the preference synchronously, so the dashboard class name is stored before
        // anything below runs.
        editor.commit()
        // Pro users skip every launch prompt and the launch ads, but still go through the update,
        // registration and topic steps below.
        if (!AppConfig.isProUser(this)) {//check if user is pro user or not

            DebugLog.log("CHECK CHECK 1 PRO " + AppConfig.pro)
            DebugLog.log("CHECK CHECK 2 WEEKLY " + AppConfig.weekly)
            DebugLog.log("CHECK CHECK 3 MONTHLY " + AppConfig.monthly)
            DebugLog.log("CHECK CHECK 4 QUARTERLY " + AppConfig.quarterly)
            DebugLog.log("CHECK CHECK 5 HALF_YEARLY " + AppConfig.halfYear)
            DebugLog.log("CHECK CHECK 6 YEARLY " + AppConfig.yearly)
            DebugLog.log("here inside applaunch 02")


            // A prompt matched by the launch count skips the repeating prompts
            run launchPrompt@{
                // Within each launch-prompt entry the fields are checked in a fixed order (rate,
                // cp start, cp exit, remove ads), and the first match across all entries wins.
                // Example: with launchCount 5 and an entry where rate is 3 and cpStart is 5, the
                // cp prompt is shown. The labelled return leaves only this run block, so the
                // repeating prompts are skipped but the launch ads below still run.
                if (AppConfig.launchPrompts != null && AppConfig.launchPrompts.size > 0) {
                    for (i in AppConfig.launchPrompts.indices) {
                        val rateLaunch = AppUtils.toInt(AppConfig.launchPrompts[i].rate)
                        val cpStartLaunch = AppUtils.toInt(AppConfig.launchPrompts[i].cpStart)
                        val cpExitLaunch = AppUtils.toInt(AppConfig.launchPrompts[i].cpExit)
                        val removeAdsLaunch = AppUtils.toInt(AppConfig.launchPrompts[i].removeAds)
                        DebugLog.log(
                            "handle launch count  " + AdConfig.launchCount + " " + rateLaunch + " " + cpStartLaunch + " " + cpExitLaunch + " " + removeAdsLaunch
                        )
                        if (AdConfig.launchCount == rateLaunch) {
                            DebugLog.log("handle launch prompt inside 1 rate")
                            if (adManager.promptHelper == null) {
                                adManager.promptHelper = PromptHelper()
                            }
                            adManager.promptHelper!!.showRateDialog(false, this)
                            return@launchPrompt
                        } else if (AdConfig.launchCount == cpStartLaunch) {
                            DebugLog.log("handle launch prompt ding check inside 2 cp start")
                            adManager.showCpPrompt(this)
                            return@launchPrompt
                        } else if (AdConfig.launchCount == cpExitLaunch) {
                            DebugLog.log("handle launch prompt inside 3 cp exit")
                            adManager.showCpPrompt(this)
                            return@launchPrompt
                        } else if (AdConfig.launchCount == removeAdsLaunch) {
                            DebugLog.log("handle launch prompt inside 4 removeads")
                            adManager.showRemoveAdsPrompt(this)
                            return@launchPrompt
                        }
                    }
                }

                DebugLog.log(
                    "handle launch prompt repease " + AdConfig.launchCount + " " + AppConfig.cpStartRepeatCount + "  " + AppConfig.cpExitRepeatCount + "  " + AppConfig.rateRepeatCount
                )

                // The repeating prompts are reached only when no launch-prompt entry matched, and
                // at most one of them is shown, checked in the order cp exit, rate, remove ads.
                // Each count must be non-null, non-empty and not zero, which also keeps the modulo
                // from dividing by zero. Example: with cpExitRepeatCount 4, rateRepeatCount 3 and
                // launchCount 12, 12 % 4 is 0, so only the cp prompt appears.
                if (AppConfig.cpExitRepeatCount != null && !AppConfig.cpExitRepeatCount.equals(
                        "",
                        ignoreCase = true
                    ) && AppUtils.toInt(AppConfig.cpExitRepeatCount) != 0 && AdConfig.launchCount % AppUtils.toInt(
                        AppConfig.cpExitRepeatCount
                    ) == 0
                ) {
                    DebugLog.log("handle launch prompt inside 12 cp exit")
                    adManager.showCpPrompt(this)
                } else if (AppConfig.rateRepeatCount != null && !AppConfig.rateRepeatCount.equals(
                        "",
                        ignoreCase = true
                    ) && AppUtils.toInt(AppConfig.rateRepeatCount) != 0 && AdConfig.launchCount % AppUtils.toInt(
                        AppConfig.rateRepeatCount
                    ) == 0
                ) {
                    DebugLog.log("handle launch prompt inside 11 rate")
                    if (adManager.promptHelper == null) {
                        adManager.promptHelper = PromptHelper()
                    }
                    adManager.promptHelper!!.showRateDialog(
                        false,
                        this
                    )
                } else if (AppConfig.removeAdsRepeatCount != null && !AppConfig.removeAdsRepeatCount.equals(
                        "",
                        ignoreCase = true
                    ) && AppUtils.toInt(AppConfig.removeAdsRepeatCount) != 0 && AdConfig.launchCount % AppUtils.toInt(
                        AppConfig.removeAdsRepeatCount
                    ) == 0
                ) {
                    DebugLog.log("handle launch prompt inside 14 removeads")
                    adManager.showRemoveAdsPrompt(this)

                }
            }
            println(
                "BBB AHandler.onFullAdLoaded111..." + AppConfig.isProUser(
                    this
                )
            )
            // Pro status is checked again right before the launch ads are requested.
            if (!AppConfig.isProUser(this)) {

                adManager.showLaunchAds(this, RefreshListener(this, 0))
            }


        }
        // Creates the prompt helper even for pro users, because the update checks below call it
        // without a null check.
        if (adManager.promptHelper == null) {
            adManager.promptHelper = PromptHelper()
        }
        try {
            // With update type "1", the dialog is shown on every launch whose installed version
            // differs from latestVersion, and any exception is printed so the rest of the launch
            // work continues.
            if (AppConfig.updateType == "1") {
                if (adManager.promptHelper.getAppVersion(this) != AppConfig.latestVersion) {
                    adManager.promptHelper.showUpdateDialog(
                        this,
                        AppConfig.updateMessage,
                        true
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        DebugLog.log(
            "checking " + AppConfig.updateType
        )
        // With update type "2", a differing version triggers the dialog only on launches whose
        // count is a multiple of 3; for example, launch 6 shows it and launch 7 does not. This
        // check is not wrapped in a try, and any other update type shows no dialog.
        if (AppConfig.updateType == "2") {
            if (adManager.promptHelper.getAppVersion(this) != AppConfig.latestVersion) {
                var interval: Int = 3
                if (AdConfig.launchCount.rem(interval) == 0) {
                    adManager.promptHelper.showUpdateDialog(
                        this,
                        AppConfig.updateMessage,
                        false
                    )
                }
            }
        }
        // EngineHandler supplies the context and preferences used by the registration and topic
        // steps below.
        val eh =
            EngineHandler(this)
        println("353 Logs >> 00")
        val engineContext = eh.context
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(engineContext)
        // Registration is repeated unless the saved device details still match
        var registrationChanged = true
        if (DeviceInfo.getAppVersion(engineContext)
                .equals(defaultSharedPreferences.getInt("key_app_version_3", 0).toString(), ignoreCase = true)
            && DeviceInfo.getOsVersion()
                .equals(defaultSharedPreferences.getString("key_android_version_3", " "), ignoreCase = true)
            && DeviceInfo.getDeviceName()
                .equals(defaultSharedPreferences.getString("key_device_name_3", " "), ignoreCase = true)
            && DeviceInfo.getCountryCode(engineContext)
                .equals(defaultSharedPreferences.getString("key_country_3", " "), ignoreCase = true)
        ) {
            if ("v5appnextgisland".equals(
                    defaultSharedPreferences.getString("key_reg_app_3", " "),
                    ignoreCase = true
                )
            ) {
                registrationChanged = false
            }
        }
        // The request is sent when the details changed, when the registration flag is false, or
        // when the stored id holds anything other than "NA".
        if (registrationChanged || !eh.prefs.sharedPreferences.getBoolean("_gcm_registration_3", false)
            || !eh.prefs.sharedPreferences.getString("_real_gcm_id_3", "NA").equals("NA", ignoreCase = true)
        ) {
            println("353 Logs >> 01")
            val requestData = GcmRequestData()
            // The stored id is attached to the request, or "NA" when none is saved. The request
            // goes out only when there is a network connection, and nothing here retries it
            // otherwise.
            val request = AdRequestManager(eh.context, GcmResponseListener(eh), 2)
            val gcmId = eh.prefs.sharedPreferences.getString("_real_gcm_id_3", "NA")
            request.requester.gcmId = gcmId
            if (request.hasNetworkConnection()) {
                request.requester.requestAd(request.gcmUrl, requestData, request.adFormat)
            }
            println("EngineHandler.doGCMRequest already register")
        }
        // Topics are rebuilt when the app version differs from the saved one or when the
        // all-topics flag is not yet set.
        if (!DeviceInfo.getAppVersion(eh.context)
                .equals("${eh.prefs.getSavedVersion()}", ignoreCase = true)
            || !eh.prefs.sharedPreferences.getBoolean("_register_all_topics", false)
        ) {
            val topicContext = eh.context
            // Each topic name carries a prefix for its kind: C_ for country, AV_ for app version,
            // OS_ for OS version, DV_ for device and DT_ for the day and month.
            val countryTopic = "C_" + DeviceInfo.getCountryCode(topicContext)
            eh.versionTopic = "AV_" + DeviceInfo.getAppVersion(topicContext)
            val osTopic = "OS_" + DeviceInfo.getOsVersion()
            val deviceTopic = "DV_" + DeviceInfo.getDeviceName()
            var dateTopic = "DT_" + DeviceInfo.getDateString()
            val calendar = Calendar.getInstance()
            val monthFormat: DateFormat = SimpleDateFormat("MMM-yyyy")
            // The month topic is formatted in a fixed time zone rather than the device's, so
            // devices in different zones get the same month name at the same moment.
            monthFormat.timeZone = TimeZone.getTimeZone("America/Los_Angeles")
            val monthTopic = "DT_" + monthFormat.format(calendar.time)
            val date = DeviceInfo.getDateString()
            // An empty date counts as valid, any other must parse as dd-MMM-yyyy
            var isValidDate = true
            // A blank date string counts as valid. Any other value must parse strictly as
            // dd-MMM-yyyy; if it does not, the date topic is rebuilt from the current time with
            // the same pattern.
            if (date.trim() != "") {
                val dateFormat: DateFormat = SimpleDateFormat("dd-MMM-yyyy")
                dateFormat.isLenient = false
                try {
                    dateFormat.parse(date)
                    println("validateJavaDate $date is valid date format")
                } catch (e: ParseException) {
                    println("validateJavaDate $date is Invalid Date format")
                    isValidDate = false
                }
            }
            if (!isValidDate) {
                val currentTimeMillis = System.currentTimeMillis()
                val todayCalendar = Calendar.getInstance(Locale.ENGLISH)
                todayCalendar.timeInMillis = currentTimeMillis
                dateTopic = "DT_" + android.text.format.DateFormat.format("dd-MMM-yyyy", todayCalendar).toString()
                println("EngineHandler.createTopics not valid $dateTopic")
            }
            // The list always holds seven entries in this order: all, country, version, OS,
            // device, day and month.
            eh.topics = ArrayList()
            eh.topics.add("all")
            eh.topics.add(countryTopic)
            eh.topics.add(eh.versionTopic)
            eh.topics.add(osTopic)
            eh.topics.add(deviceTopic)
            eh.topics.add(dateTopic)
            eh.topics.add(monthTopic)
            eh.subscribedTopics = ArrayList()
            println(
                "EngineHandler.createTopics " + eh.prefs.sharedPreferences.getBoolean("allsubscribeTopic", false)
            )
            println(
                "EngineHandler.createTopics topic ver " + eh.versionTopic + " " + eh.prefs.getSavedVersion()
            )
            // Three cases follow. If the topics were never all subscribed, each one is subscribed
            // on its own, and a failure is caught per topic so the rest are still tried. If they
            // were, but the version topic differs from the saved version, the saved one is
            // unsubscribed and the new one subscribed. Otherwise subscribeTopics runs only while
            // the all-topics flag is still false.
            if (!eh.prefs.sharedPreferences.getBoolean("allsubscribeTopic", false)) {
                for (i in 0 until eh.topics.size) {
                    val topic = eh.topics[i]
                    try {
                        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                            .addOnCompleteListener(TopicSubscribeListener(eh, topic))
                    } catch (e: Exception) {
                        println("Subscribed to $topic topic failed ${e.message}")
                    }
                }
            } else if (!eh.versionTopic.equals(eh.prefs.getSavedVersion(), ignoreCase = true)) {
                // The app version changed: move from the saved version topic to the current one
                val savedTopic = eh.prefs.getSavedVersion()
                val newTopic = eh.versionTopic
                FirebaseMessaging.getInstance().unsubscribeFromTopic(savedTopic)
                    .addOnCompleteListener(TopicUnsubscribeListener(savedTopic))
                FirebaseMessaging.getInstance().subscribeToTopic(newTopic)
                    .addOnCompleteListener(VersionTopicListener(eh, newTopic))
            } else {
                println("EngineHandler.createTopics hi jordannn ")
                if (!eh.prefs.sharedPreferences.getBoolean("_register_all_topics", false)) {
                    eh.subscribeTopics(eh.topics)
                }
            }
        }

       // The no-argument Handler posts to the current thread's looper and runs the click-intent
       // handler 2000 ms later.
       Handler().postDelayed(ClickIntentHandler(adManager, this),2000)

    }

    /**
     * Makes the banner container visible and rebuilds the options menu, but only when a network is
     * available; with no network the call changes nothing.
     */
    override fun showBanner() {
        if (AppUtils.isNetworkAvailable(
                this
            )
        ) {
            binding?.adsbanner?.visibility = View.VISIBLE
            invalidateOptionsMenu()
        }
    }

    override fun hideBanner() {
        if (AppUtils.isNetworkAvailable(
                this
            )
        ) {
            // INVISIBLE hides the banner but keeps its space in the layout, unlike GONE; this too
            // happens only when a network is available.
            binding?.adsbanner?.setVisibility(View.INVISIBLE)
            invalidateOptionsMenu()
        }
    }

    override fun onNoOp() {
    }

    /**
     * Recomputed on every access. It expects the current destination to be a fragment destination,
     * and it returns the child fragment of the nav host whose class name equals that destination's
     * class name, or null when none matches.
     */
    val currentFragment: Fragment?
        get() {
            val navHostFragment = supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment_activity_new_main)

            val currentDestination = navController?.currentDestination as FragmentNavigator.Destination
            val destination = currentDestination.className
            val currentFragment = navHostFragment?.childFragmentManager
                ?.fragments
                ?.filterNotNull()
                ?.find { it.javaClass.name == destination }
            return currentFragment
        }

    /**
     * Brings back the normal toolbar state after a search: it clears the text, hides the search
     * row and shows the toolbar and the search icon again.
     */
    fun resetSearch() {
        binding?.searchText?.setText("")
        binding?.rlSearch?.visibility = View.GONE
        binding?.toolbar?.visibility = View.VISIBLE
        binding?.imgSearch?.visibility = View.VISIBLE

        // Re-enables the tools container only when the visible fragment is ToolsFragment; the
        // getter is evaluated again for the cast.
        if (currentFragment is ToolsFragment) {
            val toolsFragment = currentFragment as ToolsFragment
            toolsFragment.binding.toolsContainer.isEnabled = true
        }

    }

    /**
     * The back key always returns false after its handling, so super.onKeyDown is skipped for it,
     * and other keys fall through to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // handle back button's click listener
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes through these checks in order: if drawerActive is false, navigate
            // to tools; otherwise, if the drawer is not open, open it; otherwise, if the search
            // row is visible, reset the search; otherwise, run the exit flow.
            if (!drawerActive) {
                navController!!.navigate(R.id.navigation_tools)
            } else {

                if (!driftDrawer.isOpened) {
                    driftDrawer.openDrawer()
                } else {

                    if (binding?.rlSearch != null && (binding!!.rlSearch.visibility == View.VISIBLE)) {
                        resetSearch()
                    } else {
                        val adManager = AdManager.getInstance()
                        // The view with the container id is passed to the exit prompt.
                        val container = findViewById<View>(R.id.container)


                        Log.d("Ahandler", "Test v2ManageAppExit.." + AppConfig.exitType)

                        // Pro users always get the plain exit prompt. For non-pro users,
                        // exit_type_1, any unknown type and null all show the prompt, types 2 and
                        // 3 open ExitAdsType2Activity, and types 4 to 6 open ExitAdsActivity; the
                        // type string is passed along as the ExitPageType extra.
                        if (!AppConfig.isProUser(this)) {

                            if (AppConfig.exitType != null) {
                                //checking v2ManageAppExit
                                when (AppConfig.exitType) {
                                    "exit_type_1" ->
                                        adManager.showExitPrompt(this, container)

                                    "exit_type_2", "exit_type_3", "exit_type_4", "exit_type_5", "exit_type_6" ->
                                        if (AppConfig.exitType == "exit_type_2" || AppConfig.exitType == "exit_type_3") {
                                            /* Type 2 or 3 use their own exit page
                                                    (else use the default exit ads activity)*/
                                            startActivity(
                                                Intent(
                                                    this, ExitAdsType2Activity::class.java
                                                ).putExtra(
                                                    "ExitPageType",
                                                    AppConfig.exitType
                                                )
                                            )
                                        } else {
                                            startActivity(
                                                Intent(
                                                    this,
                                                    ExitAdsActivity::class.java
                                                ).putExtra("ExitPageType", AppConfig.exitType)
                                            )
                                        }

                                    else -> adManager.showExitPrompt(
                                        this,
                                        container
                                    )
                                }
                            } else {        //By default show exit ads
                                adManager.showExitPrompt(this, container)
                            }
                        } else {            //by default show exit ads
                            adManager.showExitPrompt(this, container)
                        }
                    }

                }
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
