/*
 * Hosts the app's main screen: a left sliding drawer menu, a container that shows one
 * drawer-chosen page fragment at a time, and a four-page pager for the search, add, saved-search
 * and gara pages. Drawer picks arrive as string resource ids in onNavigationDrawerItemSelected.
 * That method sets the action bar title and then either swaps the tagged container fragment or
 * removes it and selects a pager page. CURRENT_PAGE holds a page's simple class name and is shared
 * by every navigation path: it stops the shown page from being rebuilt and decides whether the
 * options menu gets a search box. At startup a fair-list request is sent, and its JSON reply comes
 * back through getDataSuccess and is written to the Realm database.
 */
package masd.mobi.excar.activity;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;

import masd.mobi.excar.BaseFragment;
import masd.mobi.excar.BaseSlidingFragmentActivity;
import masd.mobi.excar.R;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.databases.AttributeValueDB;
import masd.mobi.excar.databases.AttributesDB;
import masd.mobi.excar.databases.BrandDB;
import masd.mobi.excar.databases.BrandModelDB;
import masd.mobi.excar.databases.FairDB;
import masd.mobi.excar.databases.ProvincesDB;
import masd.mobi.excar.databases.RegionsDB;
import masd.mobi.excar.fragments.AddFragment;
import masd.mobi.excar.fragments.AffiliatesFragment;
import masd.mobi.excar.fragments.AppreciateFragment;
import masd.mobi.excar.fragments.AssessmentRequirementFragment;
import masd.mobi.excar.fragments.BankFragment;
import masd.mobi.excar.fragments.CalInsuranceFragment;
import masd.mobi.excar.fragments.ExpertFragment;
import masd.mobi.excar.fragments.FairFutureFragment;
import masd.mobi.excar.fragments.FairPastFragment;
import masd.mobi.excar.fragments.FindDealerFragment;
import masd.mobi.excar.fragments.GaraFragment;
import masd.mobi.excar.fragments.HomeFragment;
import masd.mobi.excar.fragments.MenuLeftFragment;
import masd.mobi.excar.fragments.MoreFragment;
import masd.mobi.excar.fragments.NewsFragment;
import masd.mobi.excar.fragments.SavingSearchFragment;
import masd.mobi.excar.fragments.SearchAgencyFragment;
import masd.mobi.excar.fragments.SearchFragment;
import masd.mobi.excar.fragments.TestDriveFragment;
import masd.mobi.excar.fragments.VideoGuideFragment;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.interfaces.NavigationDrawerCallBack;
import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.utils.Logs;
import masd.mobi.excar.views.SlidingTabLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseSlidingFragmentActivity
        implements NavigationDrawerCallBack, DataReturnListener, View.OnClickListener {
    /**
     * Tag given to every fragment placed in the container, so removeFragment can find whichever
     * page is current without holding a reference to it.
     */
    private String TAG_FRAGMENT = "FRAGMENT";
    private ViewPagerAdapter adapter;
    private SlidingTabLayout tabs;
    /**
     * Position of the last pager page reported by onPageSelected; starts at 0, the search page.
     */
    private int TAB = 0;

    /**
     * Simple class name of the page on screen. Navigation code compares against it, ignoring case,
     * to skip rebuilding a page that is already shown, and onCreateOptionsMenu reads it to decide
     * on the search menu.
     */
    private String CURRENT_PAGE;

    private StoredInfoData storedInfoData;
    private SlidingMenu slidingMenu;
    private MenuLeftFragment menuLeftFragment;
    private MoreFragment moreFragment;
    private GaraFragment garaFragment;
    private AddFragment addFragment;
    private SearchFragment searchFragment;
    private SavingSearchFragment savingSearchFragment;

    private Realm realm;
    private ViewPager pager;

    /**
     * The steps run in a needed order: views are found before navigateHomePage and setupTabs use
     * CURRENT_PAGE, pager and tabs, and the behind view is set before the menu fragment is placed
     * into its frame.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registered before getListFair issues its request, so results come back to getDataSuccess
        // on this activity.
        setDataReturnListener(this);
        addToolBarAsActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The home button shows the menu selector drawable, and onOptionsItemSelected turns a tap
        // on it into a drawer toggle.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_button_menu);
        // Kept for the login check in navigateSellCar.
        storedInfoData = StoredInfoData.getInstance(context);

        findViews();
        slidingMenu = getSlidingMenu();
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setMode(SlidingMenu.LEFT);
        // With touch mode NONE the drawer cannot be swiped open over the content; it moves only
        // through toggle(), called from the home button and after each drawer selection.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // Inflates the layout holding menu_frame_left; the replace below needs that frame to
        // exist.
        setBehindContentView(R.layout.layout_menu_frame_left);
        menuLeftFragment = new MenuLeftFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame_left, menuLeftFragment)
                .commit();
        // findViews set CURRENT_PAGE to this activity's own simple name, so the check in
        // navigateHomePage does not match HomeFragment and the home page is added on first launch.
        navigateHomePage();
        // setupTabs needs the pager and tabs that findViews looked up.
        setupTabs();
        // Fires the request last; the reply is handled in getDataSuccess.
        getListFair();
    }

    private void findViews(){
        pager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // Seeds CURRENT_PAGE with a name that no page fragment has, so the first navigation always
        // loads its page.
        CURRENT_PAGE = HomeActivity.class.getSimpleName();
    }

    /**
     * Sends a POST with null parameters. getDataSuccess matches the reply on this exact URL
     * string, so the two strings must stay identical.
     */
    private void getListFair(){
        callApi(Request.Method.POST, "https://api.service.example:4433/api/v2.0/car/getListFair", null, false);
    }

    /**
     * Rebuilt after invalidateOptionsMenu, which each drawer selection and each pager page change
     * calls. The search action therefore appears only while one of the seven listed pages is
     * current; for any other page nothing is inflated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        if(!TextUtils.isEmpty(CURRENT_PAGE)
                && (CURRENT_PAGE.equalsIgnoreCase(FairFutureFragment.class.getSimpleName())
                || CURRENT_PAGE.equalsIgnoreCase(FairPastFragment.class.getSimpleName())
                    || CURRENT_PAGE.equalsIgnoreCase(AffiliatesFragment.class.getSimpleName())
                    || CURRENT_PAGE.equalsIgnoreCase(ExpertFragment.class.getSimpleName())
                    || CURRENT_PAGE.equalsIgnoreCase(NewsFragment.class.getSimpleName())
                    || CURRENT_PAGE.equalsIgnoreCase(AppreciateFragment.class.getSimpleName())
                || CURRENT_PAGE.equalsIgnoreCase(VideoGuideFragment.class.getSimpleName()))) {
            // The menu is inflated again on each rebuild, so the listeners below are attached to a
            // new SearchView each time.
            getMenuInflater().inflate(R.menu.search, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (null != searchItem) {
                SearchView searchView = (SearchView) searchItem.getActionView();
                // Binds the search view to this activity's searchable configuration taken from the
                // SearchManager.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                // Each listener returns false or does nothing, which leaves the SearchView's
                // default behavior in place.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });

                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        return false;
                    }
                });

                searchView.setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the home button does anything here, toggling the drawer. Returning true marks every
     * item, known or not, as handled by the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                toggle();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Pattern shared by the navigate methods for container pages: set the title, then, only if
     * CURRENT_PAGE names another page, drop the tagged fragment, record the new name and put a
     * fresh instance in the container. The title is set even when the page is already shown.
     * Example: if CURRENT_PAGE is HomeFragment and home is chosen again, the existing HomeFragment
     * stays with its state.
     */
    public void navigateHomePage() {
        getSupportActionBar().setTitle(getString(R.string.tab_home));
        if(TextUtils.isEmpty(CURRENT_PAGE)
                ||!CURRENT_PAGE.equalsIgnoreCase(HomeFragment.class.getSimpleName())){
            removeFragment();
            HomeFragment homeFragment = new HomeFragment();
            CURRENT_PAGE = HomeFragment.class.getSimpleName();
            addFragment(homeFragment);
        }
    }

    public void navigateFindDealerPage() {
        getSupportActionBar().setTitle(getString(R.string.tab_find_dealer));
        if(TextUtils.isEmpty(CURRENT_PAGE)
                ||!CURRENT_PAGE.equalsIgnoreCase(FindDealerFragment.class.getSimpleName())){
            removeFragment();
            FindDealerFragment findDealerFragment = new FindDealerFragment();
            CURRENT_PAGE = FindDealerFragment.class.getSimpleName();
            addFragment(findDealerFragment);
        }
    }

    public void navigateSearchAgency() {
        getSupportActionBar().setTitle(getString(R.string.tab_search_agency));
        if(TextUtils.isEmpty(CURRENT_PAGE)
                ||!CURRENT_PAGE.equalsIgnoreCase(SearchAgencyFragment.class.getSimpleName())){
            removeFragment();
            SearchAgencyFragment searchAgencyFragment = new SearchAgencyFragment();
            CURRENT_PAGE = SearchAgencyFragment.class.getSimpleName();
            addFragment(searchAgencyFragment);
        }
    }

    public void navigateTestDrivePage(){
        getSupportActionBar().setTitle(getString(R.string.tab_test_drive));
        if(TextUtils.isEmpty(CURRENT_PAGE)
                ||!CURRENT_PAGE.equalsIgnoreCase(TestDriveFragment.class.getSimpleName())){
            removeFragment();
            TestDriveFragment testDriveFragment = new TestDriveFragment();
            CURRENT_PAGE = TestDriveFragment.class.getSimpleName();
            addFragment(testDriveFragment);
        }
    }

    public void navigateBankPage(){
        getSupportActionBar().setTitle(getString(R.string.tab_bank));
        if(TextUtils.isEmpty(CURRENT_PAGE)
                ||!CURRENT_PAGE.equalsIgnoreCase(BankFragment.class.getSimpleName())){
            removeFragment();
            BankFragment bankFragment = new BankFragment();
            CURRENT_PAGE = BankFragment.class.getSimpleName();
            addFragment(bankFragment);
        }
    }

    /**
     * Pager pages work differently: the tagged container fragment is removed rather than replaced,
     * and the pager moves to index 0, the search page in the list built by setupTabs. CURRENT_PAGE
     * is set without a sameness check, so choosing this page again just repeats these steps.
     */
    public void navigateBuyCar(){
        getSupportActionBar().setTitle(getString(R.string.tab_search));
        removeFragment();
        pager.setCurrentItem(0);
        CURRENT_PAGE = SearchFragment.class.getSimpleName();
    }

    /**
     * When the user is not logged in this does nothing at all: title, container and pager stay as
     * they were. Index 1 is the AddFragment page.
     */
    public void navigateSellCar(){
        if(storedInfoData.isLoggedIn()) {
            getSupportActionBar().setTitle(getString(R.string.tab_sale_car));
            removeFragment();
            pager.setCurrentItem(1);
            CURRENT_PAGE = AddFragment.class.getSimpleName();
        }
    }

    public void navigateFutureFairPage() {
        getSupportActionBar().setTitle(getString(R.string.tab_future));
        if(TextUtils.isEmpty(CURRENT_PAGE)
                ||!CURRENT_PAGE.equalsIgnoreCase(FairFutureFragment.class.getSimpleName())){
            removeFragment();
            FairFutureFragment fairFutureFragment = new FairFutureFragment();
            CURRENT_PAGE = FairFutureFragment.class.getSimpleName();
            addFragment(fairFutureFragment);
        }
    }

    public void navigateExpertPage() {
        getSupportActionBar().setTitle(getString(R.string.tab_expert));
        if(TextUtils.isEmpty(CURRENT_PAGE)
                ||!CURRENT_PAGE.equalsIgnoreCase(ExpertFragment.class.getSimpleName())){
            removeFragment();
            ExpertFragment expertFragment = new ExpertFragment();
            CURRENT_PAGE = ExpertFragment.class.getSimpleName();
            addFragment(expertFragment);
        }
    }

    public void navigateAppreciatePage() {
        getSupportActionBar().setTitle(getString(R.string.tab_appreciate));
        if(TextUtils.isEmpty(CURRENT_PAGE)
                ||!CURRENT_PAGE.equalsIgnoreCase(AppreciateFragment.class.getSimpleName())){
            removeFragment();
            AppreciateFragment appreciateFragment = new AppreciateFragment();
            CURRENT_PAGE = AppreciateFragment.class.getSimpleName();
            addFragment(appreciateFragment);
        }
    }

    public void navigateNewsPage() {
        getSupportActionBar().setTitle(getString(R.string.tab_news));
        if(TextUtils.isEmpty(CURRENT_PAGE)
                ||!CURRENT_PAGE.equalsIgnoreCase(NewsFragment.class.getSimpleName())){
            removeFragment();
            NewsFragment newsFragment = new NewsFragment();
            CURRENT_PAGE = NewsFragment.class.getSimpleName();
            addFragment(newsFragment);
        }
    }

    /**
     * The argument is the string resource id of the drawer entry, not a position, and several ids
     * can lead to the same page. toggle() runs first for every id, even one with no case below.
     */
    @Override
    public void onNavigationDrawerItemSelected(int title) {
        toggle();
        switch (title){
            case R.string.tab_home:
                navigateHomePage();
                break;
            // Both ids open the sell page, subject to its login check.
            case R.string.tab_sale_car:
            case R.string.tab_sell:
                navigateSellCar();
                break;

            case R.string.tab_buy_car:
            case R.string.tab_search:
                navigateBuyCar();
                break;
            case R.string.tab_search_agency:
                navigateSearchAgency();
                break;
            case R.string.tab_future:
                navigateFutureFairPage();
                break;
            // The past-fair, affiliates, guide, assessment and more cases write out inline the
            // same same-page check used by the navigate methods.
            case R.string.tab_past:
                getSupportActionBar().setTitle(getString(R.string.tab_past));
                if(TextUtils.isEmpty(CURRENT_PAGE)
                        ||!CURRENT_PAGE.equalsIgnoreCase(FairPastFragment.class.getSimpleName())){
                    removeFragment();
                    FairPastFragment fairPastFragment = new FairPastFragment();
                    CURRENT_PAGE = FairPastFragment.class.getSimpleName();
                    addFragment(fairPastFragment);
                }
                break;
            case R.string.tab_affiliates:
                getSupportActionBar().setTitle(getString(R.string.tab_affiliates));
                if(TextUtils.isEmpty(CURRENT_PAGE)
                        ||!CURRENT_PAGE.equalsIgnoreCase(AffiliatesFragment.class.getSimpleName())){
                    removeFragment();
                    AffiliatesFragment affiliatesFragment = new AffiliatesFragment();
                    CURRENT_PAGE = AffiliatesFragment.class.getSimpleName();
                    addFragment(affiliatesFragment);
                }
                break;
            case R.string.tab_guide:
                getSupportActionBar().setTitle(getString(R.string.tab_guide));
                if(TextUtils.isEmpty(CURRENT_PAGE)
                        ||!CURRENT_PAGE.equalsIgnoreCase(VideoGuideFragment.class.getSimpleName())){
                    removeFragment();
                    VideoGuideFragment videoGuideFragment = new VideoGuideFragment();
                    CURRENT_PAGE = VideoGuideFragment.class.getSimpleName();
                    addFragment(videoGuideFragment);
                }
                break;
            // Index 3 of the pager holds GaraFragment.
            case R.string.tab_gara:
                getSupportActionBar().setTitle(getString(R.string.tab_gara));
                removeFragment();
                pager.setCurrentItem(3);
                CURRENT_PAGE = GaraFragment.class.getSimpleName();
                break;
            case R.string.tab_test_drive:
                navigateTestDrivePage();
                break;
            case R.string.tab_bank:
                navigateBankPage();
                break;
            case R.string.tab_assessment_requirements:
                getSupportActionBar().setTitle(getString(R.string.tab_assessment_requirements));
                if(TextUtils.isEmpty(CURRENT_PAGE)
                        ||!CURRENT_PAGE.equalsIgnoreCase(AssessmentRequirementFragment.class.getSimpleName())){
                    removeFragment();
                    AssessmentRequirementFragment assessmentRequirementFragment = new AssessmentRequirementFragment();
                    CURRENT_PAGE = AssessmentRequirementFragment.class.getSimpleName();
                    addFragment(assessmentRequirementFragment);
                }
                break;
            // Both ids show CalInsuranceFragment under the cal-insurance title; choosing either id
            // while that page is shown only resets the title.
            case R.string.tab_cal_insurance:
            case R.string.tab_support:
                getSupportActionBar().setTitle(getString(R.string.tab_cal_insurance));
                if(TextUtils.isEmpty(CURRENT_PAGE)
                        ||!CURRENT_PAGE.equalsIgnoreCase(CalInsuranceFragment.class.getSimpleName())){
                    removeFragment();
                    CalInsuranceFragment calInsuranceFragment = new CalInsuranceFragment();
                    CURRENT_PAGE = CalInsuranceFragment.class.getSimpleName();
                    addFragment(calInsuranceFragment);
                }
                break;
            case R.string.tab_expert:
            case R.string.tab_expert_news:
                navigateExpertPage();
                break;
            case R.string.tab_appreciate:
                navigateAppreciatePage();
                break;
            // Index 2 of the pager holds SavingSearchFragment.
            case R.string.tab_save_search:
                getSupportActionBar().setTitle(getString(R.string.tab_save_search));
                removeFragment();
                pager.setCurrentItem(2);
                CURRENT_PAGE = SavingSearchFragment.class.getSimpleName();
                break;
            case R.string.tab_news:
                navigateNewsPage();
                break;
            // Unlike the other container pages, the new MoreFragment instance is also kept in the
            // moreFragment field.
            case R.string.tab_more:
                getSupportActionBar().setTitle(getString(R.string.tab_more));
                if(TextUtils.isEmpty(CURRENT_PAGE)
                        ||!CURRENT_PAGE.equalsIgnoreCase(MoreFragment.class.getSimpleName())){
                    removeFragment();
                    moreFragment = new MoreFragment();
                    CURRENT_PAGE = MoreFragment.class.getSimpleName();
                    addFragment(moreFragment);
                }
                break;
            case R.string.tab_find_dealer:
                navigateFindDealerPage();
                break;
            // Leaves CURRENT_PAGE and the shown page unchanged; only an outside store screen
            // opens.
            case R.string.tab_rate:
                rateThisApp();
                break;
        }
        // Runs after every selection so that onCreateOptionsMenu rereads CURRENT_PAGE and adds or
        // drops the search action.
        invalidateOptionsMenu();
    }

    /**
     * Uses replace with TAG_FRAGMENT, so whatever fragment sits in the container is swapped out
     * and the new one can later be found by removeFragment. commit() schedules the transaction
     * rather than running it at once.
     */
    private void addFragment(BaseFragment fragment){
        Logs.log(TAG, "addFragment " + CURRENT_PAGE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, TAG_FRAGMENT)
                .commit();
    }

    /**
     * Finds the current container page by its tag. When none is present, as after a pager page was
     * chosen, nothing is committed.
     */
    private void removeFragment(){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if(fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    /**
     * Opens the app's store listing through the market scheme, keyed by this package name. If no
     * activity handles that scheme, the ActivityNotFoundException leads to a second ACTION_VIEW on
     * the store's web page for the same package.
     */
    private void rateThisApp() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once it is left, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // This second startActivity sits outside the try, so an exception here leaves the
            // method.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + context.getPackageName())));
        }
    }

    /**
     * Dispatches on the exact request URL: the attribute reply goes to syncDatabase, the fair list
     * goes to syncFairDatabase, and any other URL is ignored. Exceptions that escape either sync
     * are logged here, not rethrown.
     */
    @Override
    public void getDataSuccess(final String url, final JSONObject result, final String jsonParam,final Object[] params) {
        try {
            switch (url) {
                case "https://api.service.example:4433/api/v2.0/car/getAttribute":
                case "https://api.service.example:4433/api/v2.0/car/getListFair":
                    switch (url) {
                        case "https://api.service.example:4433/api/v2.0/car/getAttribute":
                            syncDatabase(result);
                            break;
                        case "https://api.service.example:4433/api/v2.0/car/getListFair":
                            syncFairDatabase(result);
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {
            Logs.log(ex);
        }
    }

    /**
     * Error replies are not acted on.
     */
    @Override
    public void onError(JSONObject result) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the pager to a position from 0 to 3 without touching the title or the container
     * fragment.
     */
    public void changeTab(int tab) {
        pager.setCurrentItem(tab);
    }

    /**
     * Replaces the whole fair table. Clear and insert run in one transaction, so an exception
     * cancels both and keeps the previous rows. A null or missing response leaves the table as it
     * was.
     */
    private void syncFairDatabase(JSONObject result){
        try{
            if(!result.isNull("response")) {
                JSONArray fairArray = result.getJSONArray("response");
                // Each sync opens a default instance into the shared realm field, which onDestroy
                // closes.
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                realm.clear(FairDB.class);
                realm.createOrUpdateAllFromJson(FairDB.class, fairArray);
                realm.commitTransaction();
                // Counts rows after commit, so the log shows the table size that was saved.
                Logs.log(TAG,"FairDB: " + realm.where(FairDB.class).count());
            }
        }catch (Exception e){
            Logs.log(e);
            if (realm != null && realm.isInTransaction())
                realm.cancelTransaction();
        }
    }

    /**
     * Writes attributes, brands and regions in one transaction. Unlike the fair sync nothing is
     * cleared first, so rows missing from the response stay in the database. createOrUpdate merges
     * by primary key, so each of these classes needs one. A null "response" skips the whole write,
     * and an exception is logged and cancels the open transaction.
     */
    private void syncDatabase(JSONObject result) {
        try{
            // Opens a default instance into the realm field, the one that onDestroy closes. The
            // listener is attached to it before any write.
            realm = Realm.getDefaultInstance();
            // Logs once for each change notification that Realm delivers for this instance.
            RealmChangeListener realmChangeListener = new RealmChangeListener() {
                @Override
                public void onChange() {
                    Logs.log("onChange");
                }
            };
            realm.addChangeListener(realmChangeListener);

            if (!result.isNull("response")) {
                JSONObject response = result.getJSONObject("response");

                // These three reads throw JSONException when a key is missing. The catch then logs
                // it before any transaction has begun, so nothing is written and the version is
                // not saved.
                JSONObject attributeObject = response.getJSONObject("attributes");
                JSONArray brandArray = response.getJSONArray("brands");
                JSONArray regionsArray = response.getJSONArray("regions");
                // The key is read under the name "vesion" as it stands. A missing key stores 0 as
                // the DB version, which is stored only once the data is written.
                int version = response.optInt("vesion",0);

                // All three writes share one transaction, so a failure in any of them cancels the
                // others.
                realm.beginTransaction();
                realm.createOrUpdateObjectFromJson(AttributesDB.class, attributeObject);
                realm.createOrUpdateAllFromJson(BrandDB.class, brandArray);
                realm.createOrUpdateAllFromJson(RegionsDB.class, regionsArray);
                realm.commitTransaction();
                ECSharePreferences.setDBVersion(context,version);

                // The counts also cover AttributeValueDB, BrandModelDB and ProvincesDB, which are
                // not written directly here.
                Logs.log(TAG,"AttributesDB: " + realm.where(AttributesDB.class).count());
                Logs.log(TAG,"AttributeValueDB: " + realm.where(AttributeValueDB.class).count());
                Logs.log(TAG,"BrandDB: " + realm.where(BrandDB.class).count());
                Logs.log(TAG,"BrandModelDB: " + realm.where(BrandModelDB.class).count());
                Logs.log(TAG,"RegionsDB: " + realm.where(RegionsDB.class).count());
                Logs.log(TAG,"ProvincesDB: " + realm.where(ProvincesDB.class).count());
            }

        }catch (Exception e){
            Logs.log(e);
            if (realm != null && realm.isInTransaction())
                realm.cancelTransaction();
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Closes the instance held in realm; the field stays null when no sync ever ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(realm != null)
            realm.close();
    }

    /**
     * Builds the four pager pages in the fixed order search, add, saved search, gara. The drawer
     * cases and onPageSelected rely on these indices 0 to 3.
     */
    private void setupTabs(){
        ArrayList<Fragment> fragments = new ArrayList<>();
        searchFragment = new SearchFragment();
        garaFragment = new GaraFragment();
        addFragment = new AddFragment();
        savingSearchFragment = new SavingSearchFragment();
        fragments.add(searchFragment);
        fragments.add(addFragment);
        fragments.add(savingSearchFragment);
        fragments.add(garaFragment);
        // getCount returns the icon array length, so this array must have as many entries as the
        // fragment list, four here, or getItem would index past the list.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments,
                new int[]{R.drawable.selector_tab_search, R.drawable.selector_tab_gara,
                        R.drawable.selector_tab_add, R.drawable.selector_tab_search});
        pager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive. The state adapter destroys pages
        // further away after saving their state.
        pager.setOffscreenPageLimit(1);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabView(R.layout.item_tabs, 0, R.id.icon);
        tabs.setViewPager(pager);
        // The tab strip is hidden, so its tabs cannot be tapped to change page.
        tabs.setVisibility(View.GONE);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the position and refreshes the menu, then maps the position to a page
                // name using the same order as setupTabs.
                TAB = position;
                invalidateOptionsMenu();
                switch (position){
                    case 0:
                        CURRENT_PAGE = SearchFragment.class.getSimpleName();
                        break;
                    case 1:
                        CURRENT_PAGE = AddFragment.class.getSimpleName();
                        break;
                    case 2:
                        CURRENT_PAGE = SavingSearchFragment.class.getSimpleName();
                        break;
                    case 3:
                        CURRENT_PAGE = GaraFragment.class.getSimpleName();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves pages from a prebuilt list and gives SlidingTabLayout a drawable selector for each
     * position instead of a title.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter
            implements SlidingTabLayout.IconSelectorTabProvider {
        private int[] Icons;
        private ArrayList<Fragment> fragments;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, int[] mIcons) {
            super(fm);
            this.Icons = mIcons;
            this.fragments = fragments;
        }

        /**
         * Returns the same list instance each time the pager asks, so all four fragment objects
         * stay referenced even when the pager destroys them.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Titles stay empty because the tabs show icons only.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * The count comes from the icon array, not from the fragment list.
         */
        @Override
        public int getCount() {
            return Icons.length;
        }

        /**
         * Gives the selector drawable for a tab; positions follow the order of the icon array
         * passed in setupTabs.
         */
        @Override
        public int getPageSelectorResId(int position) {
            return Icons[position];
        }
    }
}
