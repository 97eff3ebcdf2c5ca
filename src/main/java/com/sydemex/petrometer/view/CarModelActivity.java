/*
 * Lets the user pick a car brand, then a series, then a model on a three-page ViewPager, or jump
 * straight there from a free-text search, and returns the choice to the caller. Each page's
 * TabFragment calls Initialize, which binds that page's ListView to rows read from the local
 * database. Tapping a row stores the selection in a field and calls selectBrand or selectSeries.
 * These clear the next list, ask AzureSyncService to download fresh data, rebuild the list from
 * the database in the callback and move the indicator forward. A tapped search result is kept in
 * pendingSearch, which those callbacks use to select the matching series and model automatically,
 * and onOKClicked writes the final choice into the CarInfoViewModel and finishes with result code
 * 1.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Brand;
import com.sydemex.petrometer.model.CarModelRequest;
import com.sydemex.petrometer.model.CarModel;
import com.sydemex.petrometer.model.CarModelInfo;
import com.sydemex.petrometer.model.CarSeries;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarModelActivity extends AppCompatActivity implements TabFragment.TabInitializer {

    /**
     * TAB_TITLES and TAB_LAYOUTS are parallel arrays, with index 0 for brand, 1 for series and 2
     * for model. The page count comes from TAB_TITLES and each page is recognised in Initialize by
     * its layout id from TAB_LAYOUTS, so both arrays must keep the same length and order.
     */
    private static final int[] TAB_TITLES = new int[] { R.string.carmodel_brand_title, R.string.carmodel_series_title, R.string.carmodel_model_title };
    private static final int[] TAB_LAYOUTS = new int[] { R.layout.carmodel_brand, R.layout.carmodel_series, R.layout.carmodel_model };

    private ViewPager pager;

    private ListView brandList;
    private ListView seriesList;
    private ListView modelList;
    private View modelProgress;
    private View seriesProgress;
    private ListView searchList;
    private TitlePageIndicator indicator;
    private View okButton;
    private LinearLayout searchFrame;
    /**
     * Car being edited; it is read from the launching intent in onCreate and sent back, updated,
     * as the result extra.
     */
    private CarInfoViewModel carWizard;
    /**
     * Backing list of brandAdapter; the syncBrands callback refills this same list in place rather
     * than replacing it, so the adapter keeps seeing it.
     */
    private List<Brand> brands;
    /**
     * Current choices. selectBrand and selectSeries download for these fields rather than for
     * their parameters, so callers set the field first. onOKClicked reads all three.
     */
    private Brand selectedBrand;
    private CarSeries selectedSeries;
    private CarModel selectedModel;
    private com.sydemex.petrometer.viewmodel.BrandAdapter brandAdapter;
    /**
     * Rows are maps with "name" shown by the adapter and the domain object under "series", "model"
     * or "item". The lists are cleared and refilled in place, since each SimpleAdapter holds the
     * list it was given.
     */
    private List<Map<String, Object>> seriesItems;
    private SimpleAdapter seriesAdapter;
    private List<Map<String, Object>> modelItems;
    private SimpleAdapter modelAdapter;
    private List<Map<String, Object>> searchItems;
    private SimpleAdapter searchAdapter;
    private String searchQuery;
    /**
     * Search result the user tapped; its infoType sets how far the automatic selection goes. With
     * 0 it stops at the brand, with 1 at the series, and with 2 it goes on to the model. It is
     * cleared by the download callbacks or by a new search.
     */
    private CarModelInfo pendingSearch;

    class CarModelPagerAdapter extends FragmentPagerAdapter {

        public CarModelPagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public Fragment getItem(int position) {
            return TabFragment.newInstance(TAB_LAYOUTS[position]);
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the title lookup inside the array even for a position past
            // getCount.
            return getString(TAB_TITLES[position % TAB_TITLES.length]);
        }
    }

    /**
     * Reads the brand's series from the local database into adapter rows. A null brand gives an
     * empty list, so the series page can be built before any brand is chosen.
     */
    private List<Map<String, Object>> buildSeriesItems(Brand selectedBrand) {
        List<Map<String, Object>> result = new ArrayList<>();
        if(selectedBrand != null){
            for(CarSeries series : App.getDatabase().loadSeries(selectedBrand.brandId)){
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("name",series.seriesName);
                itemMap.put("series", series);
                result.add(itemMap);
            }
        }
        return result;
    }

    /**
     * Same as buildSeriesItems for the models of a series; a null series gives an empty list.
     */
    private List<Map<String, Object>> buildModelItems(CarSeries selectedSeries) {
        List<Map<String, Object>> result = new ArrayList<>();
        if(selectedSeries != null) {
            for(CarModel model : App.getDatabase().loadModelsFromDatabase(selectedSeries.seriesId)) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("name",model.modelName);
                itemMap.put("model", model);
                result.add(itemMap);
            }
        }
        return result;
    }

    /**
     * Builds the same rows as buildModelItems for the given series.
     */
    private List<Map<String, Object>> buildModelRows(CarSeries series) {
        List<Map<String, Object>> result = new ArrayList<>();
        if(series != null){
            for(CarModel model : App.getDatabase().loadModelsFromDatabase(series.seriesId)){
                Map<String, Object> row = new HashMap<>();
                row.put("name",model.modelName);
                row.put("model",model);
                result.add(row);
            }
        }
        return result;
    }

    private List<Brand> loadBrands() {
        return App.getDatabase().loadBrands();
    }

    /**
     * Called by each TabFragment with its page view, whose tag holds the page's layout id and
     * selects which list to bind. The lists themselves are looked up through the activity, not
     * through the passed view.
     */
    @Override
    public void Initialize(View view){
        // A view with a null tag is ignored entirely.
        Integer layoutId = (Integer)view.getTag();

        if(layoutId != null) {
            Log.i("view tag:", layoutId.toString());
            if(layoutId == R.layout.carmodel_brand) {
                brandList = (ListView) findViewById(R.id.lvBrandArray);
                // Brands come from the local database first; the syncBrands callback in onCreate
                // refreshes this list once the download succeeds.
                brands = loadBrands();
                brandAdapter = new com.sydemex.petrometer.viewmodel.BrandAdapter(this, brands);
                brandList.setAdapter(brandAdapter);
                brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.i("clicked", Integer.toString(i));
                        Brand b = brands.get(i);
                        // selectedBrand must be set before selectBrand runs, because that method
                        // downloads for the field. The model from the previous brand is dropped.
                        selectedBrand = b;
                        selectedModel = null;
                        CarModelActivity.this.selectBrand(b);
                    }
                });
            } else if(layoutId == R.layout.carmodel_series) {
                seriesList = (ListView) findViewById(R.id.lvSeriesArray);
                seriesProgress = findViewById(R.id.download_series_progress);
                // The series page is built from whatever brand is selected at that moment, so it
                // starts empty when none is.
                seriesItems = buildSeriesItems(selectedBrand);
                seriesAdapter = new SimpleAdapter(this, seriesItems,
                        R.layout.carmodel_series_item, new String[] { "name" },
                        new int[] { R.id.tvSeriesName });
                seriesList.setAdapter(seriesAdapter);
                seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Map<String, Object> seriesItem = seriesItems.get(position);
                        CarSeries series = (CarSeries)seriesItem.get("series");
                        // Set before selectSeries for the same reason as selectedBrand.
                        selectedSeries = series;
                        selectedModel = null;
                        CarModelActivity.this.selectSeries(series);
                    }
                });

            } else if(layoutId == R.layout.carmodel_model)
            {
                modelList = (ListView) findViewById(R.id.lvModelArray);
                modelProgress = findViewById(R.id.download_model_progress);
                modelItems = buildModelItems(selectedSeries);
                modelAdapter = new SimpleAdapter(this, modelItems,
                        R.layout.carmodel_model_item, new String[] { "name" },
                        new int[] { R.id.tvModelName });
                modelList.setAdapter(modelAdapter);
                modelList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Map<String, Object> modelItem = modelItems.get(position);
                        CarModel chosen = (CarModel)modelItem.get("model");
                        selectedModel = chosen;
                        // The OK button appears only once a model is chosen, here or through a
                        // search result in selectSeries.
                        if(selectedModel != null) {
                            okButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides OK, empties the series list and shows its progress at once, then downloads series for
     * selectedBrand and rebuilds the rows in the callback. The series page must already be
     * initialized, since seriesItems and seriesAdapter are used without a null check.
     */
    public void selectBrand(Brand brand) {

        okButton.setVisibility(View.GONE);
        seriesItems.clear();
        seriesAdapter.notifyDataSetChanged();
        if(seriesProgress != null) {
            seriesProgress.setVisibility(View.VISIBLE);
        }

        if(selectedBrand != null) {
            AzureSyncService dataService = App.getDataService();
            dataService.downloadSeriesForBrand(selectedBrand.brandId, new AzureSyncService.CompletionCallback() {
                @Override
                public void onComplete(boolean success, Exception exception) {
                    // The rebuild runs whether or not the download succeeded, so a failure still
                    // shows whatever series the database already holds.
                    if(seriesItems != null && seriesAdapter != null)
                    {
                        List<Map<String, Object>> newSeriesItems = CarModelActivity.this.buildSeriesItems(selectedBrand);
                        seriesItems.clear();
                        seriesItems.addAll(newSeriesItems);
                        // Continue to the series picked from the search results
                        if(pendingSearch != null && pendingSearch.infoType >=1) {
                            int i = 0;
                            for(Map<String, Object> seriesItem : CarModelActivity.this.seriesItems) {
                                CarSeries dbSeries = (CarSeries) seriesItem.get("series");
                                if (dbSeries.seriesId == pendingSearch.seriesId) {
                                    selectedSeries = dbSeries;
                                    // i counts rows, so setItemChecked gets the position of the
                                    // match.
                                    seriesList.setItemChecked(i, true);
                                    CarModelActivity.this.selectSeries(dbSeries);
                                    break;
                                }
                                i++;
                            }
                            if(pendingSearch.infoType == 1){
                                pendingSearch = null;
                            }
                        } else {
                            // Any other case drops the pending search, so a later download cannot
                            // act on a stale result.
                            pendingSearch = null;
                        }
                        seriesAdapter.notifyDataSetChanged();
                    }
                    if(seriesProgress != null) {
                        seriesProgress.setVisibility(View.GONE);
                    }
                }
            });

        }
        // The page moves to series right away; the list fills in when the download returns.
        indicator.setCurrentItem(1);
    }

    /**
     * Same pattern as selectBrand for models: the model list is hidden behind its progress view
     * while models for selectedSeries download, then rebuilt from the database. Requires the model
     * page to be initialized and selectedSeries to be non-null.
     */
    public void selectSeries(CarSeries series) {

        okButton.setVisibility(View.GONE);
        modelItems.clear();
        modelAdapter.notifyDataSetChanged();
        if (modelProgress != null && modelList != null) {
            modelProgress.setVisibility(View.VISIBLE);
            modelList.setVisibility(View.GONE);
        }

        // Unchecks whatever model row was checked for the previous series.
        int checkedItem = modelList.getCheckedItemPosition();
        modelList.setItemChecked(checkedItem, false);
        AzureSyncService dataService = App.getDataService();
        dataService.downloadModelsForSeries(selectedSeries.seriesId, new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean success, Exception exception) {
                if (modelItems != null) {
                    List<Map<String, Object>> newModelItems = CarModelActivity.this.buildModelItems(selectedSeries);
                    modelItems.clear();
                    modelItems.addAll(newModelItems);
                    // Select the model picked from the search results
                    if(pendingSearch != null && pendingSearch.infoType == 2) {
                        int i = 0;
                        for (Map<String, Object> dbModelItem : CarModelActivity.this.modelItems) {
                            CarModel dbModel = (CarModel) dbModelItem.get("model");
                            if (dbModel.modelId == pendingSearch.modelId) {
                                selectedModel = dbModel;
                                modelList.setItemChecked(i, true);
                                okButton.setVisibility(View.VISIBLE);
                                break;
                            }
                            i++;
                        }
                        pendingSearch = null;
                    } else {
                        pendingSearch = null;
                    }
                    modelAdapter.notifyDataSetChanged();
                }
                // Progress and list visibility are restored whatever the download result.
                if (modelProgress != null && modelList != null) {
                    modelProgress.setVisibility(View.GONE);
                    modelList.setVisibility(View.VISIBLE);
                }
            }
        });
        indicator.setCurrentItem(2);
    }

    /**
     * Stores the query for getSearchQuery; searchModels receives its query as a parameter instead.
     */
    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    /**
     * Runs a remote model search and shows the results in searchFrame in place of the pager. The
     * result list and its adapter are created on the first search and reused afterwards. Any
     * pending auto-selection from an earlier tap is cancelled first.
     */
    public void searchModels(String searchQuery) {
        pendingSearch = null;
        if(searchItems == null) {
            searchItems = new ArrayList<>();
        }

        if(searchAdapter == null) {
            searchList = (ListView) findViewById(R.id.lvModelSearchArray);
            searchAdapter = new SimpleAdapter(this, searchItems,
                    R.layout.carmodel_search_item, new String[] { "name", "typename" },
                    new int[] { R.id.tvModelSearchName, R.id.tvModelSearchInfoType});
            searchList.setAdapter(searchAdapter);
            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a result stores it as pendingSearch, brings the pager back and
                    // selects the brand with the same brandId. That starts the brand, series,
                    // model chain through the download callbacks. If no loaded brand matches, the
                    // pager is shown with nothing selected.
                    Map<String, Object> searchItem = searchItems.get(position);
                    CarModelInfo chosen = (CarModelInfo)searchItem.get("item");
                    pendingSearch = chosen;
                    searchFrame.setVisibility(View.GONE);
                    indicator.setVisibility(View.VISIBLE);
                    pager.setVisibility(View.VISIBLE);
                    int i = 0;
                    for(Brand brand : brands) {
                        if(brand.brandId == chosen.brandId) {
                            selectedBrand = brand;
                            brandList.setItemChecked(i, true);
                            CarModelActivity.this.selectBrand(brand);
                            break;
                        }
                        i++;
                    }
                }
            });
        }
        // Progress shows and the pager hides while the search runs. The notice dialog is built up
        // front so the callback only has to show it.
        final View searchProgress = findViewById(R.id.pbModel_search_progress);
        searchProgress.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
        searchFrame.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.GONE);
        final AlertDialog downloadLimitNotice =
                new AlertDialog.Builder(this)
                        .setTitle("返回结果太多")
                        .setMessage("请优化查找条件")
                        .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
        AzureSyncService dataService = App.getDataService();
        dataService.searchCarModels(searchQuery, new AzureSyncService.ListCallback<CarModelInfo>() {
            @Override
            public void onResult(List<CarModelInfo> result, int count, boolean success, Exception exception) {
                // On success each result becomes a row with its display name, the CarModelInfo
                // under "item" and its type title in parentheses. The header switches to the
                // not-found text when the result is empty.
                if (success) {
                    TextView header = (TextView) CarModelActivity.this.findViewById(R.id.pbModel_search_title);
                    if (header != null) {
                        if(result.size() >0){
                            header.setText(R.string.carmodel_search_title);
                        } else {
                            header.setText(R.string.carmodel_search_notFound);
                        }
                    }
                    searchItems.clear();
                    for(CarModelInfo resultItem : result){
                        Map<String, Object> itemMap = new HashMap<>();
                        itemMap.put("name",resultItem.displayName);
                        itemMap.put("item", resultItem);
                        itemMap.put("typename", "(" + resultItem.getTypeTitle() +")");
                        searchItems.add(itemMap);
                    }
                    searchAdapter.notifyDataSetChanged();
                } else {
                    // On failure the list is emptied. Only a cause message containing
                    // "too_many_records" brings up the notice; any other error just leaves the
                    // list empty.
                    searchItems.clear();
                    searchAdapter.notifyDataSetChanged();
                    Throwable causeException = exception.getCause();
                    if(causeException != null){
                        String message = causeException.getMessage();
                        if(message != null){
                            if(message.contains("too_many_records")){
                                downloadLimitNotice.show();
                            }
                        }
                    }
                }
                // Progress is hidden on both branches.
                searchProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Request code 1 is the model request form opened by onAddClicked. When it ends with result 1,
     * this screen finishes with result 1 as well, without a car extra.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if(requestCode == 1) {
            if(resultCode == 1) {
                setResult(1);
                finish();
            }
        }
    }

    /**
     * Passes the car's guid under the key CarModelRequestActivity reads.
     */
    public void onAddClicked(View view){
        Intent addIntent = new Intent(CarModelActivity.this, CarModelRequestActivity.class);
        addIntent.putExtra("com.sydemex.petrometer.view.carmodelreq.carguid", carWizard.getCar().guid);
        startActivityForResult(addIntent, 1);
    }

    /**
     * There are three cases. If results are shown, back clears them, unchecks the tapped row and
     * returns to the pager. If results exist but the pager is showing, back reopens them; this
     * happens after tapping a result, since the list is not cleared then. With no results, back
     * moves one page left, for example from model (2) to series (1), or finishes on page 0.
     */
    @Override
    public void onBackPressed(){

        if(searchItems != null && searchItems.size() > 0) {
            if(searchFrame.getVisibility() == View.VISIBLE) {
                int checkedSearch = searchList.getCheckedItemPosition();
                if(checkedSearch >=0) {
                    searchList.setItemChecked(searchList.getCheckedItemPosition(), false);
                }
                searchItems.clear();
                searchAdapter.notifyDataSetChanged();
                indicator.setVisibility(View.VISIBLE);
                pager.setVisibility(View.VISIBLE);
                searchFrame.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.GONE);
                pager.setVisibility(View.GONE);
                searchFrame.setVisibility(View.VISIBLE);
                int checkedSearch = searchList.getCheckedItemPosition();
                if(checkedSearch >=0) {
                    searchList.setItemChecked(searchList.getCheckedItemPosition(), false);
                }
            }
        } else {
            indicator.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            if(searchFrame != null) {
                searchFrame.setVisibility(View.GONE);
            }
            int curPage = pager.getCurrentItem();
            if(curPage != 0) {
                curPage--;
                indicator.setCurrentItem(curPage);
            } else {
                finish();
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_model);
		ActionBar actionBar = getSupportActionBar();
		// Replaces the standard bar with a custom view holding the search field and the clear and
		// back buttons.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflater = getLayoutInflater();
        final View actionView = inflater.inflate(R.layout.top_car_model_view, null);
		actionBar.setCustomView(actionView, new ActionBar.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        Gravity.CENTER));

		View clear = actionView.findViewById(R.id.modelSearchClear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                TextView text = (TextView) actionView.findViewById(R.id.car_model_search_text);
                text.setText("");
			}
		});
		View backButton = actionView.findViewById(R.id.actionbar_back);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CarModelActivity.this.finish();
			}
		});
		EditText searchText = (EditText)actionView.findViewById(R.id.car_model_search_text);
		// A search runs only for the keyboard's search action; returning true consumes that
		// action, and the keyboard is hidden afterwards.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					CarModelActivity.this.searchModels(v.getText().toString());
					CarModelActivity.this.hideKeyboard();
					result = true;
				}
				return result;
			}
		});
        // onAddClicked and onOKClicked dereference this car, so the caller must supply it under
        // this key.
        carWizard = getIntent().getParcelableExtra("com.sydemex.petrometer.view.thecar");
		CarModelPagerAdapter carModelAdapter = new CarModelPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(carModelAdapter);
		searchFrame = (LinearLayout)findViewById(R.id.searchFrame);

		indicator = (TitlePageIndicator)findViewById(R.id.indicator);
		// Brand, series and model pages are moved through the indicator, which is bound to the
		// pager here.
		indicator.setViewPager(pager);
        okButton = findViewById(R.id.carmodel_okbutton);
		AzureSyncService dataService = App.getDataService();
		// On success, brands are reloaded from the database into the existing list. If the brand
		// page has not been initialized yet, this is skipped and the page later loads from the
		// database itself.
		dataService.syncBrands(new AzureSyncService.CompletionCallback() {
            @Override
            public void onComplete(boolean success, Exception exception) {
                if (success) {
                    if (brands != null && brandAdapter != null) {
                        brands.clear();
                        brands.addAll(CarModelActivity.this.loadBrands());
                        brandAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        if(selectedBrand != null) {
            dataService.downloadSeriesForBrand(selectedBrand.brandId, new AzureSyncService.CompletionCallback() {
                @Override
                public void onComplete(boolean success, Exception exception) {
                    if (success) {
                        if (seriesItems != null && seriesAdapter != null) {
                            seriesItems.clear();
                            List<Map<String, Object>> seriesModels = CarModelActivity.this.buildSeriesItems(selectedBrand);
                            seriesItems.addAll(seriesModels);
                            seriesAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result;
		// The home button finishes without setting a result.
		if (id == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// MobclickAgent pause and resume are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Needs selectedBrand, selectedSeries and selectedModel all set, which holds once OK has been
	 * made visible. If the car has an active model request, the user confirms first: the request
	 * is deleted, the deletion is uploaded if it had been uploaded before, and the choice is
	 * applied. Cancel leaves the screen as it is.
	 */
	public void onOKClicked(View view) {
        final CarModelRequest car = App.getDatabase().getModelRequest(carWizard.getCar().guid);
        // A pending model request for this car has to be confirmed for deletion first
        if(car != null && car.isActive()){
            final String okText = getResources().getString(R.string.general_OK);
            final String cancelText = getResources().getString(R.string.general_Cancel);
            final String dialogText = getResources().getString(R.string.model_request_delete_confirmation);
            AlertDialog deleteNotice = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(dialogText)
                    .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            car.delete();
                            if(car.isUploaded()) {
                                AzureSyncService dataService = App.getDataService();
                                dataService.uploadModelRequest(car, null);
                            }
                            carWizard.applyModelInfo(selectedBrand.brandId, selectedBrand.brandName,
                                    selectedSeries.seriesId, selectedSeries.seriesName, selectedModel.modelId,
                                    selectedModel.modelName, selectedModel.fuelTankSize);
                            // The updated CarInfoViewModel goes back under the carwizard.result
                            // key with result code 1.
                            Intent result = new Intent();
                            result.putExtra("com.sydemex.petrometer.view.carwizard.result", carWizard);
                            setResult(1, result);
                            finish();
                        }
                    })
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            deleteNotice.show();
        } else {
            carWizard.applyModelInfo(selectedBrand.brandId, selectedBrand.brandName,
                    selectedSeries.seriesId, selectedSeries.seriesName, selectedModel.modelId,
                    selectedModel.modelName, selectedModel.fuelTankSize);
            Intent result = new Intent();
            result.putExtra("com.sydemex.petrometer.view.carwizard.result", carWizard);
            setResult(1,result);
            finish();
        }
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	/**
	 * Hides the soft keyboard through the focused view's window token; with no focused view
	 * nothing happens.
	 */
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
