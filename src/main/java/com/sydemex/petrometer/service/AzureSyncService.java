/*
 * Copies a user's car records between the local database and a remote service through the Azure
 * Mobile Services client library, and wraps the service's custom APIs for tags, questions,
 * answers, user accounts, tickets and reference data. Downloads read a last-sync time from
 * LocalDatabase, fetch newer rows by table query or custom API, mark each row uploaded and store
 * it. Uploads take rows not yet uploaded, insert them, and write the server's id and date back
 * into the same object before saving it again. Batch operations start many asynchronous calls and
 * join them with an AtomicInteger counter that reports once the expected number of callbacks has
 * arrived. Results come back only through the callback interfaces, and methods that check
 * getCurrentUser need restoreSession or a login call to have set a user first.
 */
package com.sydemex.petrometer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.AdItem;
import com.sydemex.petrometer.model.Answer;
import com.sydemex.petrometer.model.Brand;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.CarModelRequest;
import com.sydemex.petrometer.model.CarModel;
import com.sydemex.petrometer.model.CarModelInfo;
import com.sydemex.petrometer.model.CarSeries;
import com.sydemex.petrometer.model.CarStatistics;
import com.sydemex.petrometer.model.CarSummary;
import com.sydemex.petrometer.model.City;
import com.sydemex.petrometer.model.DateRange;
import com.sydemex.petrometer.model.Entry;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.FuelCard;
import com.sydemex.petrometer.model.FuelTicket;
import com.sydemex.petrometer.model.InsuranceCompany;
import com.sydemex.petrometer.model.ItemEntity;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.MaintainItem;
import com.sydemex.petrometer.model.MaintenanceCost;
import com.sydemex.petrometer.model.PicAttachment;
import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.model.PostComment;
import com.sydemex.petrometer.model.PostVote;
import com.sydemex.petrometer.model.Province;
import com.sydemex.petrometer.model.Question;
import com.sydemex.petrometer.model.RefuelRecord;
import com.sydemex.petrometer.model.RepairRecord;
import com.sydemex.petrometer.model.Summary;
import com.sydemex.petrometer.model.TagInfo;
import com.sydemex.petrometer.model.TbkResponse;
import com.sydemex.petrometer.model.Toll;
import com.sydemex.petrometer.model.UserProfile;
import com.sydemex.petrometer.viewmodel.EncryptedPreferences;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.MobileServiceQuery;
import com.microsoft.windowsazure.mobileservices.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.MobileServiceUser;
import com.microsoft.windowsazure.mobileservices.QueryOperations;
import com.microsoft.windowsazure.mobileservices.QueryOrder;
import com.microsoft.windowsazure.mobileservices.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.TableOperationCallback;
import com.microsoft.windowsazure.mobileservices.TableQueryCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance holds the client, one table handle per server table, the listener set and the
 * paging counters. Every public method returns at once; its outcome reaches the caller later
 * through the callback it was given, or not at all for the fire-and-forget methods.
 */
public class AzureSyncService {
	// mobile service client reference
	private MobileServiceClient client;
	// mobile service table reference
	private MobileServiceTable<Car> carTable;
	/**
	 * Each handle below is bound to a fixed server table name in the constructor. Every handle
	 * stays null if building the client failed there.
	 */
	private MobileServiceTable<RefuelRecord> refuelTable;
	private MobileServiceTable<RepairRecord> repairTable;
	private MobileServiceTable<Toll> tollTable;
	private MobileServiceTable<Brand> brandTable;
	private MobileServiceTable<CarSeries> seriesTable;
	private MobileServiceTable<CarModel> modelTable;
	private MobileServiceTable<DateRange> dateRangeTable;
	private MobileServiceTable<Province> provinceTable;
	private MobileServiceTable<City> cityTable;
	private MobileServiceTable<CarStatistics> summaryTable;
	private MobileServiceTable<CarSummary> modelGroupTable;
	private MobileServiceTable<PicAttachment> pictureTable;
	private MobileServiceTable<FuelTicket> ticketTable;
	private MobileServiceTable<CarModelRequest> modelRequestTable;
	private MobileServiceTable<UserProfile> userAccountTable;
	private MobileServiceTable<InsuranceCompany> insuranceTable;
	private MobileServiceTable<Question> questionTable;
	private MobileServiceTable<Answer> answerTable;
	private MobileServiceTable<PostComment> answerCommentTable;
	private MobileServiceTable<PostComment> questionCommentTable;
	private MobileServiceTable<PostVote> answerVoteTable;
	private MobileServiceTable<PostVote> questionVoteTable;
	private MobileServiceTable<MaintainItem> maintainItemTable;
	private MobileServiceTable<FuelCard> fuelCardTable;
	private MobileServiceTable<TbkResponse> tbkPayLogTable;

	/**
	 * Passed with APP_KEY to the MobileServiceClient constructor; a value the client cannot parse
	 * as a URL ends in the MalformedURLException branch there.
	 */
	private static final String SERVICE_URL = "http://localhost/";
	private static final String APP_KEY = "";
	/**
	 * Page length used with skip/top by downloadBrands, downloadSeries and downloadModels. A page
	 * shorter than this ends the paging; a full page triggers one more request.
	 */
	private static int PAGE_SIZE = 500;
	private int pendingCarCount = 0;
	private int pendingRefuelCount = 0;
	private int pendingRepairCount = 0;
	/**
	 * Skip offsets for the three paged downloads. The method that starts a paging run resets its
	 * counter to 0, and each page received adds its row count, so the next request skips
	 * everything already fetched.
	 */
	private int brandDownloadCount = 0;
	private int seriesDownloadCount = 0;
	private int modelDownloadCount = 0;
	/**
	 * Brands collected by downloadBrands during the current syncBrands run. syncBrands clears it
	 * first, and downloadBrandPictures walks it in the same order as the logo URLs it requests, so
	 * the two must stay aligned.
	 */
	private List<Brand> brands = new ArrayList<>();

	/**
	 * Operation numbers sent as the "operation" parameter to the handleuserauthentication API.
	 * getCode returns the number the server receives, for example 0 for Logon and 4 for
	 * ChangePassWithAuthCode.
	 */
	enum AuthOperation {
		Logon(0), CreateUser(1), ChangePassword(2), SendAuthCode(3), ChangePassWithAuthCode(
				4);

		private final int code;

		AuthOperation(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * Moves one picture file for a url. PictureUploadTask and PictureDownloadTask call it on a
	 * background thread and pass its boolean on as the success flag. Post, PicAttachment,
	 * Question, Answer and UserProfile objects are handed to those tasks, so each of them
	 * implements this interface.
	 */
	public interface PictureTransfer {
		boolean upload(String url);

		boolean download(String url);
	}

	/**
	 * Notified by applyCarUploadResult after each successful car insert. Listeners are registered
	 * with addListener and removed with removeListener.
	 */
	public interface SyncListener {
		void onSynced();
	}

	/**
	 * count does not always equal the list size: table queries pass the server's count, while
	 * getUpdateHistory and searchCarModels pass 1. On failure result is usually null, but
	 * getCarStatistics, getCitiesForProvince and getProvinces pass a list or the query's results
	 * instead.
	 */
	public interface ListCallback<T> {
		void onResult(List<T> result, int count, boolean suceed,
				Exception throwable);
	}

	/**
	 * A false flag can come with a null exception, for example from uploadModelRequest when the
	 * car has no Azure id, or from the picture tasks, which never pass an exception.
	 */
	public interface CompletionCallback {
		void onComplete(boolean suceed, Exception throwable);
	}

	/**
	 * result carries the export text for exportRecords and the user id for the authentication
	 * calls; on failure it is null.
	 */
	public interface TextResultCallback {
		void onTextResult(boolean suceed, String result,
				Exception throwable);
	}

	/**
	 * Kept only to build the client in the constructor.
	 */
	private Context context = null;
	/**
	 * A HashSet, so registering the same listener twice keeps one entry, and notification order is
	 * not fixed.
	 */
	private Set<SyncListener> listeners = new HashSet<>();

	/**
	 * Builds the client, installs the field rule on its Gson builder, and binds every table
	 * handle. If the URL is rejected the exception is only logged, so the client and every table
	 * remain null and later calls on them will fail.
	 */
	public AzureSyncService(Context context) {
		try {
			this.context = context;
			client = new MobileServiceClient(SERVICE_URL, APP_KEY, this.context);
			// The exclusion rule skips any field that lacks @SerializedName, so only annotated
			// model fields are written to or read from the tables and from answers parsed with
			// client.getGsonBuilder().
			client.setGsonBuilder(MobileServiceClient.createMobileServiceGsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					final SerializedName serializedName = f
							.getAnnotation(SerializedName.class);
					if (serializedName != null) {
						return false;
					}
					return true;
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					// No class is skipped as a whole; the decision is made field by field above.
					return false;
				}
			}));
			// PostComment and PostVote each back two server tables, so which table a row reaches
			// depends only on the handle used by the calling method.
			carTable = client.getTable("Petrol_Car", Car.class);
			refuelTable = client.getTable("Refuel_Item", RefuelRecord.class);
			repairTable = client.getTable("Repair_Item", RepairRecord.class);
			tollTable = client.getTable("Toll_Item", Toll.class);

			brandTable = client.getTable("Car_Brand", Brand.class);
			seriesTable = client.getTable("Car_Series", CarSeries.class);
			modelTable = client.getTable("Car_Model", CarModel.class);
			dateRangeTable = client.getTable("Date_Range", DateRange.class);
			provinceTable = client.getTable("Province", Province.class);
			cityTable = client.getTable("City", City.class);
			summaryTable = client.getTable("Car_Summarize", CarStatistics.class);
			modelGroupTable = client.getTable("Car_Model_Group", CarSummary.class);

			pictureTable = client.getTable("Picture_Attachments", PicAttachment.class);
			ticketTable = client.getTable("Ticket", FuelTicket.class);
			modelRequestTable = client.getTable("CAR_MODEL_REQUEST", CarModelRequest.class);
			userAccountTable = client.getTable("User_Account", UserProfile.class);
			insuranceTable = client.getTable("INSURANCE_COMPANY",
					InsuranceCompany.class);
			questionTable = client.getTable("Question", Question.class);
			answerTable = client.getTable("Answer", Answer.class);
			answerCommentTable = client.getTable("ANSWER_COMMENT", PostComment.class);
			questionCommentTable = client.getTable("QUESTION_COMMENT",
					PostComment.class);
			answerVoteTable = client.getTable("ANSWER_VOTE", PostVote.class);
			questionVoteTable = client.getTable("QUESTION_VOTE", PostVote.class);
			maintainItemTable = client.getTable("MAINTAIN_ITEM_DETAIL",
					MaintainItem.class);
			fuelCardTable = client.getTable("FUEL_CARD", FuelCard.class);
			tbkPayLogTable = client.getTable("TBK_PAY_LOG", TbkResponse.class);

		} catch (MalformedURLException e) {
			Log.e("invalid mobile service uri", e.toString());
		}
	}

	public void getAdvertisements(int itemType, final ListCallback cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("ITEM_TYPE", itemType);
		client.invokeApi("get_advertise_for_type", parameters, new ApiJsonOperationCallback() {

			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					List parentList = JsonListParser.parseList(result,
							client.getGsonBuilder().create(), AdItem.class);
					// Here count is the size of the parsed list.
					cb.onResult(parentList, parentList.size(), true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Same shape as getAdvertisements: MODEL_ID is sent to get_maintain_avg_for_car_model and the
	 * array is parsed into MaintenanceCost objects.
	 */
	public void getMaintainAverage(int modelId, final ListCallback cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("MODEL_ID", modelId);
		client.invokeApi("get_maintain_avg_for_car_model", parameters,
				new ApiJsonOperationCallback() {

					@Override
					public void onCompleted(JsonElement result, Exception exception,
							ServiceFilterResponse response) {
						if (exception == null) {
							List resultList = JsonListParser.parseList(result,
									client.getGsonBuilder().create(), MaintenanceCost.class);
							cb.onResult(resultList, resultList.size(), true,
									null);
						} else {
							cb.onResult(null, 0, false, exception);
						}
					}
				});
	}

	/**
	 * The answer of get_tbk_items is one JSON object; it is wrapped in a one-element list so the
	 * ListCallback shape still fits, and count is therefore 1.
	 */
	public void getTbkItems(final ListCallback<JsonObject> cb) {
		client.invokeApi("get_tbk_items", null, new ApiJsonOperationCallback() {

			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					JsonObject resultList = result.getAsJsonObject();
					List<JsonObject> parentList = new ArrayList<>();
					parentList.add(resultList);
					cb.onResult(parentList, parentList.size(), true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Uses the invokeApi overload without a body, reads the BASE_URL string from the returned
	 * object and reports it as a one-element list.
	 */
	public void getBaseUrl(final ListCallback<String> cb) {
		final List<String> list = new ArrayList<>();
		client.invokeApi("get_base_url", new ApiJsonOperationCallback() {

			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					String baseUrl = result.getAsJsonObject().get("BASE_URL")
							.getAsString();
					list.add(baseUrl);
					cb.onResult(list, list.size(), true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Sends platform Android and copies each element of the returned array into the list as a
	 * JsonObject, keeping server order.
	 */
	public void getUpdateHistory(final ListCallback<JsonObject> cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("platform", "Android");
		client.invokeApi("getupdatehistory", parameters, new ApiJsonOperationCallback() {

			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					Iterator<JsonElement> iterator = result.getAsJsonArray()
							.iterator();
					List<JsonObject> resultList = new ArrayList<>();
					while (iterator.hasNext()) {
						JsonElement elem = iterator.next();
						resultList.add(elem.getAsJsonObject());
					}
					// count is passed as 1 whatever the number of entries, so a caller needing the
					// number of history items reads result.size().
					cb.onResult(resultList, 1, true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Builds one Summary from the version, version_name, fileurl and description fields of the
	 * answer and returns it in a one-element list.
	 */
	public void getLatestVersion(final ListCallback<Summary> cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("platform", "Android");
		client.invokeApi("getlatestversioninfo", parameters, new ApiJsonOperationCallback() {

			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					JsonObject resultObject = result.getAsJsonObject();
					// A missing field makes get return null and the chained getAs call throw; this
					// catch turns that, or a type mismatch, into a failed callback carrying the
					// exception instead of crashing the callback thread.
					try {
						int versionCode = resultObject.get("version")
								.getAsInt();
						String versionName = resultObject.get("version_name")
								.getAsString();
						String fileUrl = resultObject.get("fileurl")
								.getAsString();
						String description = resultObject.get("description")
								.getAsString();
						Summary summary = new Summary(versionCode,
								versionName, fileUrl, description);
						List<Summary> resultList = new ArrayList<>();
						resultList.add(summary);
						cb.onResult(resultList, 1, true, null);
					} catch (Exception e) {
						cb.onResult(null, 0, false, e);
					}
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});

	}

	/**
	 * Starts three queries at once, one each on the refuel, repair and toll tables, each asking
	 * for the car's newest non-deleted row plus the inline count of all its non-deleted rows. Each
	 * answer adds its count to entry.getRecordCount() and moves entry.getDate() forward when the
	 * newest row is later. Example: 10 refuels, 4 repairs and 2 tolls add 16 to the record count.
	 */
	private void updateCarDates(Entry entry, final CompletionCallback cb) {
		Car car = entry.getCar();
		// The counter lets the outer callback fire once, on the third completion; the flag and
		// error passed on are those of whichever query finished third.
		final AtomicInteger completed = new AtomicInteger();
		final CompletionCallback callback = new CompletionCallback() {
			@Override
			public void onComplete(boolean succeed, Exception throwable) {
				int done = completed.incrementAndGet();
				if (done >= 3) {
					cb.onComplete(succeed, throwable);
				}
			}
		};
		// top(1) with descending MODIFIED_DATE returns only the newest row, while
		// includeInlineCount makes count the total of all rows matching the Deleted and
		// azure_car_id terms.
		refuelTable
				.where()
				.field("Deleted")
				.eq(false)
				.and()
				.field("azure_car_id")
				.eq(car.azureCarId)
				.orderBy("MODIFIED_DATE", QueryOrder.Descending)
				.top(1)
				.includeInlineCount()
				.execute(new TableQueryCallback<RefuelRecord>() {

					@Override
					public void onCompleted(List<RefuelRecord> results, int count,
							Exception throwable, ServiceFilterResponse response) {
						// The comparison dereferences entry.getDate(), so the entry must already
						// carry a date. An empty result leaves the entry unchanged but still
						// counts as one completion.
						if (throwable == null && results.size() > 0) {
							RefuelRecord refuel = results.get(0);
							entry.setRecordCount(entry.getRecordCount() + count);
							if (entry.getDate().getTime() < refuel.modifiedDate
									.getTime()) {
								entry.setDate(refuel.modifiedDate);
							}
						}
						callback.onComplete(throwable == null, throwable);
					}
				});

		repairTable
				.where()
				.field("Deleted")
				.eq(false)
				.and()
				.field("azure_car_id")
				.eq(car.azureCarId)
				.orderBy("MODIFIED_DATE", QueryOrder.Descending)
				.top(1)
				.includeInlineCount()
				.execute(new TableQueryCallback<RepairRecord>() {
					@Override
					public void onCompleted(List<RepairRecord> results, int count,
							Exception throwable, ServiceFilterResponse response) {
						if (throwable == null && results.size() > 0) {
							RepairRecord repair = results.get(0);
							entry.setRecordCount(entry.getRecordCount() + count);
							if (entry.getDate().getTime() < repair.modifiedDate
									.getTime()) {
								entry.setDate(repair.modifiedDate);
							}
						}
						callback.onComplete(throwable == null, throwable);
					}
				});
		// Same query and update as for refuels, applied to tolls.
		tollTable.where().field("Deleted").eq(false).and().field("azure_car_id")
				.eq(car.azureCarId).orderBy("MODIFIED_DATE", QueryOrder.Descending)
				.top(1).includeInlineCount()
				.execute(new TableQueryCallback<Toll>() {
					@Override
					public void onCompleted(List<Toll> results, int count,
							Exception throwable, ServiceFilterResponse response) {
						if (throwable == null && results.size() > 0) {
							Toll toll = results.get(0);
							entry.setRecordCount(entry.getRecordCount() + count);
							if (entry.getDate().getTime() < toll.modifiedDate
									.getTime()) {
								entry.setDate(toll.modifiedDate);
							}
						}
						callback.onComplete(throwable == null, throwable);
					}
				});
	}

	// Download Functions
	public void downloadCars(final CompletionCallback cb) {
		// Fetches every car whose MODIFIED_DATE is after the stored car sync time, or after the
		// epoch when none is stored. There is no Deleted term, so cars deleted on the server also
		// reach the local database.
		if (client.getCurrentUser() == null) {
			cb.onComplete(false, new MobileServiceException("not logged on"));
		} else {
			LocalDatabase db = App.getDatabase();
			if (db != null) {
				Date lastSync = db.getCarLastSyncTime();
				if (lastSync == null) {
					lastSync = new Date(0L);
				}
				carTable.where().field("MODIFIED_DATE").gt(lastSync)
						.execute(new TableQueryCallback<Car>() {

							@Override
							public void onCompleted(List<Car> results, int count,
									Exception throwable, ServiceFilterResponse response) {
								// The database is fetched again inside the callback; if it is null
								// at that point, cb is not called at all.
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									if (throwable == null) {
										for (Car car : results) {
											Log.i("", car.azureCarId);
											// Rows from the server are marked uploaded before
											// insertCar, so uploadCars does not send them back.
											car.uploaded = true;
											db.insertCar(car);
										}
										cb.onComplete(true, null);
									} else {
										cb.onComplete(false, throwable);
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Returns the exportData string of the export_records answer through TextResultCallback,
	 * handing the text on without parsing it.
	 */
	public void exportRecords(final TextResultCallback cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("platform", "Android");
		client.invokeApi("export_records", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					String parseResult = result.getAsJsonObject()
							.get("exportData").getAsString();
					cb.onTextResult(true, parseResult, null);
				} else {
					cb.onTextResult(false, null, exception);
				}
			}
		});

	}

	/**
	 * Pages through get_my_refuel_since. Each call sends SINCE_TIME from getRefuelLastSyncTime
	 * (the epoch when none is stored), stores the items on a pool thread, and calls itself again
	 * while a page comes back full. No skip offset is carried, so each next page is chosen only by
	 * the sync time read at the start of that call.
	 */
	public void downloadRefuels(final CompletionCallback cb) {

		if (client.getCurrentUser() == null) {
			cb.onComplete(false, new MobileServiceException("not logged on"));
		} else {
			final LocalDatabase db = App.getDatabase();
			if (db != null) {
				Date lastSync = db.getRefuelLastSyncTime();
				if (lastSync == null) {
					lastSync = new Date(0L);
				}
				JsonObject parameters = new JsonObject();
				parameters.addProperty("SINCE_TIME",
						DateJsonAdapter.formatDate(lastSync));
				client.invokeApi("get_my_refuel_since", parameters,
						new ApiJsonOperationCallback() {

							@Override
							public void onCompleted(JsonElement result,
									Exception exception, ServiceFilterResponse response) {
								if (exception == null) {

									Gson gson = client.getGsonBuilder().create();
									JsonObject resultObject = result
											.getAsJsonObject();

									// items is parsed with the client's Gson and page_size is the
									// server's page length; comparing the two after the inserts
									// decides whether another call is made.
									final List<RefuelRecord> list = JsonListParser
											.parseList(resultObject.get("items"),
													gson, RefuelRecord.class);
									final int pageSize = resultObject
											.get("page_size").getAsInt();
									// Inserts run off the main thread on THREAD_POOL_EXECUTOR;
									// onPostExecute then runs on the main thread, where the
									// recursion or the final callback happens.
									new AsyncTask<Void, Void, Boolean>() {
										@Override
										protected Boolean doInBackground(
												Void... params) {
											for (RefuelRecord item : list) {
												Log.i("refuel item:",
														item.azureId);
												item.uploaded = true;
												// The first failed insert stops the loop and fails
												// the whole download; rows inserted before it stay
												// in the database.
												if (!db.insertRefuelItem(item)) {
													return false;
												}
											}
											return true;
										}

										@Override
										protected void onPostExecute(
												Boolean result) {
											if (result) {
												// Example: page_size 200 with 200 items starts
												// another call; 150 items ends with success. An
												// empty page with a nonzero page_size also ends the
												// run.
												if (list.size() == pageSize) {
													downloadRefuels(cb);
												} else {
													cb.onComplete(true,
															null);
												}
											} else {
												cb.onComplete(false,
														new Exception(
																"failed to download refuel"));
											}
										}

									}.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[0]);

								} else {
									cb.onComplete(false, exception);
								}
							}
						});
			}
		}
	}

	/**
	 * Same paging scheme as downloadRefuels, on get_my_repair_since with getRepairLastSyncTime,
	 * storing each row through saveRepairItem.
	 */
	public void downloadRepairs(final CompletionCallback cb) {

		if (client.getCurrentUser() == null) {
			cb.onComplete(false, new MobileServiceException("not logged on"));
		} else {
			final LocalDatabase db = App.getDatabase();
			if (db != null) {
				Date lastSync = db.getRepairLastSyncTime();
				if (lastSync == null) {
					lastSync = new Date(0L);
				}
				JsonObject parameters = new JsonObject();
				parameters.addProperty("SINCE_TIME",
						DateJsonAdapter.formatDate(lastSync));
				client.invokeApi("get_my_repair_since", parameters,
						new ApiJsonOperationCallback() {

							@Override
							public void onCompleted(JsonElement result,
									Exception exception, ServiceFilterResponse response) {
								if (exception == null) {

									Gson gson = client.getGsonBuilder().create();
									JsonObject resultObject = result
											.getAsJsonObject();

									final List<RepairRecord> list = JsonListParser
											.parseList(resultObject.get("items"),
													gson, RepairRecord.class);
									final int pageSize = resultObject
											.get("page_size").getAsInt();
									new AsyncTask<Void, Void, Boolean>() {
										@Override
										protected Boolean doInBackground(
												Void... params) {
											for (RepairRecord item : list) {
												Log.i("repair item:",
														item.azureId);
												item.uploaded = true;
												if (!db.saveRepairItem(item)) {
													return false;
												}
											}
											return true;
										}

										@Override
										protected void onPostExecute(
												Boolean result) {
											if (result) {
												if (list.size() == pageSize) {
													downloadRepairs(cb);
												} else {
													cb.onComplete(true,
															null);
												}
											} else {
												cb.onComplete(false,
														new Exception(
																"failed to downaload repair"));
											}
										}

									}.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[0]);

								} else {
									cb.onComplete(false, exception);
								}
							}
						});
			}
		}
	}

	/**
	 * Same paging scheme as downloadRefuels, on get_my_toll_since with getTollLastSyncTime,
	 * storing each row through saveTollItem.
	 */
	public void downloadTolls(final CompletionCallback cb) {

		if (client.getCurrentUser() == null) {
			cb.onComplete(false, new MobileServiceException("not logged on"));
		} else {
			final LocalDatabase db = App.getDatabase();
			if (db != null) {
				Date lastSync = db.getTollLastSyncTime();
				if (lastSync == null) {
					lastSync = new Date(0L);
				}
				JsonObject parameters = new JsonObject();
				parameters.addProperty("SINCE_TIME",
						DateJsonAdapter.formatDate(lastSync));
				client.invokeApi("get_my_toll_since", parameters,
						new ApiJsonOperationCallback() {

							@Override
							public void onCompleted(JsonElement result,
									Exception exception, ServiceFilterResponse response) {
								if (exception == null) {

									Gson gson = client.getGsonBuilder().create();
									JsonObject resultObject = result
											.getAsJsonObject();

									final List<Toll> list = JsonListParser
											.parseList(resultObject.get("items"),
													gson, Toll.class);
									final int pageSize = resultObject
											.get("page_size").getAsInt();
									new AsyncTask<Void, Void, Boolean>() {
										@Override
										protected Boolean doInBackground(
												Void... params) {
											for (Toll item : list) {
												Log.i("toll item:",
														item.azureItemId);
												item.uploaded = true;
												if (!db.saveTollItem(item)) {
													return false;
												}
											}
											return true;
										}

										@Override
										protected void onPostExecute(
												Boolean result) {
											if (result) {
												if (list.size() == pageSize) {
													downloadTolls(cb);
												} else {
													cb.onComplete(true,
															null);
												}
											} else {
												cb.onComplete(false,
														new Exception(
																"failed to download toll"));
											}
										}

									}.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[0]);

								} else {
									cb.onComplete(false, exception);
								}
							}
						});
			}
		}
	}

	/**
	 * Same paging scheme as downloadRefuels, on get_my_maintain_detail_since with
	 * getMaintainDetailLastSyncTime, storing each row through saveMaintainDetail.
	 */
	public void downloadMaintainDetails(final CompletionCallback cb) {
		if (client.getCurrentUser() == null) {
			cb.onComplete(false, new MobileServiceException("not logged on"));
		} else {
			final LocalDatabase db = App.getDatabase();
			if (db != null) {
				Date lastSync = db.getMaintainDetailLastSyncTime();
				if (lastSync == null) {
					lastSync = new Date(0L);
				}
				JsonObject parameters = new JsonObject();
				parameters.addProperty("SINCE_TIME",
						DateJsonAdapter.formatDate(lastSync));
				client.invokeApi("get_my_maintain_detail_since", parameters,
						new ApiJsonOperationCallback() {

							@Override
							public void onCompleted(JsonElement result,
									Exception exception, ServiceFilterResponse response) {
								if (exception == null) {
									Gson gson = client.getGsonBuilder().create();
									JsonObject resultObject = result
											.getAsJsonObject();
									final List<MaintainItem> list = JsonListParser
											.parseList(resultObject.get("items"),
													gson, MaintainItem.class);
									final int pageSize = resultObject
											.get("page_size").getAsInt();
									new AsyncTask<Void, Void, Boolean>() {
										@Override
										protected Boolean doInBackground(
												Void... params) {
											for (MaintainItem item : list) {
												Log.i("maintain details:",
														item.azureItemId);
												item.uploaded = true;
												if (!db.saveMaintainDetail(item)) {
													return false;
												}
											}
											return true;
										}

										@Override
										protected void onPostExecute(
												Boolean result) {
											if (result) {
												if (list.size() == pageSize) {
													downloadMaintainDetails(cb);
												} else {
													cb.onComplete(true,
															null);
												}
											} else {
												cb.onComplete(false,
														new Exception(
																"failed to download maintain"));
											}
										}

									}.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[0]);

								} else {
									cb.onComplete(false, exception);
								}
							}
						});
			}
		}
	}

	/**
	 * Posts an empty parameter object to get_my_tag and turns each element of the returned array
	 * into a TagInfo.
	 */
	public void getMyTags(final ListCallback<TagInfo> cb) {
		final List<TagInfo> list = new ArrayList<>();
		JsonObject parameters = new JsonObject();
		client.invokeApi("get_my_tag", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					// A fresh GsonBuilder with only DateJsonAdapter is used, not the client's
					// builder, so the @SerializedName-only rule from the constructor does not
					// apply to these objects.
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class,
							new DateJsonAdapter());
					Gson gson = builder.create();

					for (JsonElement tag : result.getAsJsonArray()) {
						// A malformed element is logged and dropped; the remaining elements are
						// still returned and count is the number kept.
						try {
							TagInfo tagItem = gson.fromJson(
									tag, TagInfo.class);
							list.add(tagItem);
						} catch (JsonSyntaxException e) {
							Log.e("download tag",
									"invalid json context");
						}

					}
					cb.onResult(list, list.size(), true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Sends SERIES_ID to get_tag_by_car_series_id and parses the array as getMyTags does.
	 */
	public void getTagsByCarSeries(final int seriesId,
			final ListCallback<TagInfo> cb) {

		final List<TagInfo> list = new ArrayList<>();
		JsonObject parameters = new JsonObject();
		parameters.addProperty("SERIES_ID", seriesId);
		client.invokeApi("get_tag_by_car_series_id", parameters,
				new ApiJsonOperationCallback() {

					@Override
					public void onCompleted(JsonElement result,
							Exception exception, ServiceFilterResponse response) {
						if (exception == null) {
							GsonBuilder builder = new GsonBuilder();
							builder.registerTypeAdapter(Date.class,
									new DateJsonAdapter());
							Gson gson = builder.create();

							for (JsonElement tag : result
									.getAsJsonArray()) {
								try {
									TagInfo tagItem = gson
											.fromJson(tag,
													TagInfo.class);
									list.add(tagItem);
								} catch (JsonSyntaxException e) {
									Log.e("download tag",
											"invalid json context");
								}

							}
							cb.onResult(list,
									list.size(), true,
									null);
						} else {
							cb.onResult(null, 0, false,
									exception);
						}
					}
				});
	}

	/**
	 * Sends PAGE_NUMBER, TAG_CATAGORY and SEARCH_TEXT to get_tags and parses the array as
	 * getMyTags does; a null searchText is added to the JSON as null.
	 */
	public void searchTags(int pageNumber, String searchText, int tagCategory,
			final ListCallback<TagInfo> cb) {
		final List<TagInfo> list = new ArrayList<>();
		JsonObject parameters = new JsonObject();
		parameters.addProperty("PAGE_NUMBER", pageNumber);
		parameters.addProperty("TAG_CATAGORY", tagCategory);
		parameters.addProperty("SEARCH_TEXT", searchText);
		client.invokeApi("get_tags", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class,
							new DateJsonAdapter());
					Gson gson = builder.create();

					for (JsonElement tag : result.getAsJsonArray()) {
						try {
							TagInfo tagItem = gson.fromJson(tag,
									TagInfo.class);
							list.add(tagItem);
						} catch (JsonSyntaxException e) {
							Log.e("download tag",
									"invalid json context");
						}
					}
					cb.onResult(list, list.size(), true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Sends the comma-joined names as one string to get_tag_by_names and re-sorts the answer into
	 * the order in which the names were given.
	 */
	public void getTagsByNames(final String names,
			final ListCallback<TagInfo> cb) {
		// Split once before the call so the comparator can look up each tag's position. The pieces
		// are not trimmed, so a space after a comma becomes part of the name it is compared with.
		final String[] plainNames = names.split(",");
		final List<TagInfo> list = new ArrayList<>();
		JsonObject parameters = new JsonObject();
		parameters.addProperty("TAG_NAMES", names);
		client.invokeApi("get_tag_by_names", parameters, new ApiJsonOperationCallback() {

			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class,
							new DateJsonAdapter());
					Gson gson = builder.create();

					for (JsonElement tag : result.getAsJsonArray()) {
						try {
							TagInfo tagItem = gson.fromJson(
									tag, TagInfo.class);
							list.add(tagItem);
						} catch (JsonSyntaxException e) {
							Log.e("download tag",
									"invalid json context");
						}
					}
					// keep the order in which the names were requested
					Collections.sort(list, new Comparator<TagInfo>() {
						// rank is the index of the first requested name equal to tag.name ignoring
						// case, or -1 when none matches. Example: names "Oil,Tyre" give Oil rank 0
						// and Tyre rank 1, and a returned tag named Wash gets -1 and sorts before
						// both.
						private int rank(TagInfo tag) {
							for (int i = 0; i < plainNames.length; i++) {
								if (plainNames[i]
										.compareToIgnoreCase(tag.name) == 0) {
									return i;
								}
							}
							return -1;
						}

						@Override
						public int compare(TagInfo o1, TagInfo o2) {
							// Ranks are small indexes, so the subtraction cannot overflow.
							// Collections.sort is stable, so tags with equal rank keep the
							// server's order.
							return rank(o1) - rank(o2);
						}
					});
					cb.onResult(list, list.size(), true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Sends QUESTION_GUID to get_question_by_guid and returns every question in the answer array,
	 * parsed with the date adapter as in getMyTags.
	 */
	public void getQuestionByGuid(final String guid,
			final ListCallback<Question> cb) {
		final List<Question> list = new ArrayList<>();
		JsonObject parameters = new JsonObject();
		parameters.addProperty("QUESTION_GUID", guid);
		client.invokeApi("get_question_by_guid", parameters, new ApiJsonOperationCallback() {

			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class,
							new DateJsonAdapter());
					Gson gson = builder.create();

					for (JsonElement postItem : result.getAsJsonArray()) {
						try {
							Question questionItem = gson.fromJson(
									postItem, Question.class);
							list.add(questionItem);
						} catch (JsonSyntaxException e) {
							Log.e("download tag",
									"invalid json context");
						}
					}
					cb.onResult(list, list.size(), true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Fetches one page of the user's own or favorite questions and mirrors it into a local cache
	 * chosen by isFavoriteOnly, returning the parsed questions as well.
	 */
	public void getMyQuestions(final int pageNumber,
			final boolean isFavoriteOnly, final ListCallback<Question> cb) {
		final List<Question> list = new ArrayList<>();
		JsonObject parameters = new JsonObject();
		parameters.addProperty("PAGE_NUMBER", pageNumber);
		String cacheName = isFavoriteOnly ? "Cache_FavoriteQuestion"
				: "Cache_MyQuestion";
		// IS_FAVORITE is only added when true; otherwise the parameter is absent rather than sent
		// as false.
		if (isFavoriteOnly) {
			parameters.addProperty("IS_FAVORITE", true);
		}
		client.invokeApi("get_my_questions", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					LocalDatabase db = App.getDatabase();
					// The callback is only invoked when the database is available at answer time.
					if (db != null) {
						// Page 0 starts a fresh list, so the cache is cleared before its rows are
						// saved; later pages append to what is already cached.
						if (pageNumber == 0) {
							db.clearQuestionCache(cacheName);
						}
						GsonBuilder builder = new GsonBuilder();
						builder.registerTypeAdapter(Date.class,
								new DateJsonAdapter());
						Gson gson = builder.create();

						for (JsonElement postItem : result.getAsJsonArray()) {
							try {
								Question questionItem = gson.fromJson(
										postItem, Question.class);
								db.saveQuestion(questionItem, cacheName);
								list.add(questionItem);
							} catch (JsonSyntaxException e) {
								Log.e("download post",
										"invalid json context");
							}
						}
						cb.onResult(list, list.size(), true, null);
					}
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Same flow as getMyQuestions for watched questions, always cached under Cache_WatchedQuestion
	 * and filtered by SORT_METHOD and SEARCH_TEXT.
	 */
	public void getWatchedQuestions(final int pageNumber, int sortMethod,
			final String searchText, final ListCallback<Question> cb) {
		final List<Question> list = new ArrayList<>();
		JsonObject parameters = new JsonObject();
		parameters.addProperty("PAGE_NUMBER", pageNumber);
		parameters.addProperty("SORT_METHOD", sortMethod);
		parameters.addProperty("SEARCH_TEXT", searchText);
		client.invokeApi("get_watched_questions", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					LocalDatabase db = App.getDatabase();
					if (db != null) {
						if (pageNumber == 0) {
							db.clearQuestionCache("Cache_WatchedQuestion");
						}
						GsonBuilder builder = new GsonBuilder();
						builder.registerTypeAdapter(Date.class,
								new DateJsonAdapter());
						Gson gson = builder.create();

						for (JsonElement postItem : result.getAsJsonArray()) {
							try {
								Question questionItem = gson.fromJson(
										postItem, Question.class);
								db.saveQuestion(questionItem,
										"Cache_WatchedQuestion");
								list.add(questionItem);
							} catch (JsonSyntaxException e) {
								Log.e("download post",
										"invalid json context");
							}
						}
						cb.onResult(list, list.size(), true, null);
					}
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Returns the answers of one question changed since lastSync; they are parsed but not stored
	 * locally.
	 */
	public void getAnswersForQuestion(Question question, Date lastSync,
			final ListCallback<Answer> cb) {
		final List<Answer> list = new ArrayList<>();
		JsonObject parameters = new JsonObject();
		parameters.addProperty("QUESTION_GUID", question.guid);
		// lastSync is sent as epoch milliseconds, so it must not be null.
		parameters.addProperty("LAST_MODIFIE_DATE", lastSync.getTime());
		client.invokeApi("get_answer_for_question", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class,
							new DateJsonAdapter());
					Gson gson = builder.create();

					for (JsonElement postItem : result.getAsJsonArray()) {
						try {
							Answer answerItem = gson.fromJson(
									postItem, Answer.class);
							list.add(answerItem);
						} catch (JsonSyntaxException e) {
							Log.e("download post",
									"invalid json context");
						}

					}
					cb.onResult(list, list.size(), true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Sends POST_GUID and a POST_TYPE chosen by exact class. A null post sends no request and
	 * never invokes cb.
	 */
	public void getCommentsForPost(Post post,
			final ListCallback<PostComment> cb) {
		final List<PostComment> list = new ArrayList<>();
		JsonObject parameters = new JsonObject();
		if (post != null) {
			parameters.addProperty("POST_GUID", post.getGuid());
			// getClass equality is used, so only Question gets 0 and only Answer gets 1; any other
			// class, including a subclass, sends no POST_TYPE.
			if (post.getClass() == Question.class) {
				parameters.addProperty("POST_TYPE", 0);
			} else if (post.getClass() == Answer.class) {
				parameters.addProperty("POST_TYPE", 1);
			}
			client.invokeApi("get_comment_for_post", parameters,
					new ApiJsonOperationCallback() {
						@Override
						public void onCompleted(JsonElement result, Exception exception,
								ServiceFilterResponse response) {
							if (exception == null) {
								GsonBuilder builder = new GsonBuilder();
								builder.registerTypeAdapter(Date.class,
										new DateJsonAdapter());
								Gson gson = builder.create();

								for (JsonElement commentItem : result
										.getAsJsonArray()) {
									try {
										PostComment comment = gson.fromJson(
												commentItem, PostComment.class);
										list.add(comment);
									} catch (JsonSyntaxException e) {
										Log.e("download comment",
												"invalid json context");
									}
								}
								cb.onResult(list, list.size(), true, null);
							} else {
								cb.onResult(null, 0, false, exception);
							}
						}
					});
		}
	}

	/**
	 * Same flow as getWatchedQuestions for all questions, cached under Cache_HotQuestion, with
	 * page 0 clearing that cache first.
	 */
	public void getAllQuestions(final int pageNumber, int sortMethod,
			String searchText, final ListCallback<Question> cb) {
		final List<Question> list = new ArrayList<>();
		JsonObject parameters = new JsonObject();
		parameters.addProperty("PAGE_NUMBER", pageNumber);
		parameters.addProperty("SORT_METHOD", sortMethod);
		parameters.addProperty("SEARCH_TEXT", searchText);
		client.invokeApi("get_all_questions", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					LocalDatabase db = App.getDatabase();
					if (db != null) {
						if (pageNumber == 0) {
							db.clearQuestionCache("Cache_HotQuestion");
						}
						GsonBuilder builder = new GsonBuilder();
						builder.registerTypeAdapter(Date.class,
								new DateJsonAdapter());
						Gson gson = builder.create();

						for (JsonElement postItem : result.getAsJsonArray()) {
							try {
								Question questionItem = gson.fromJson(
										postItem, Question.class);
								db.saveQuestion(questionItem,
										"Cache_HotQuestion");
								list.add(questionItem);
							} catch (JsonSyntaxException e) {
								Log.e("download post",
										"invalid json context");
							}
						}
						cb.onResult(list, list.size(), true, null);
					}
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Builds one Entry per non-deleted server car, fills its record count and latest date through
	 * updateCarDates, and reports once every car's three queries have finished.
	 */
	public void getCarStatistics(final ListCallback<Entry> cb) {
		final List<Entry> list = new ArrayList<>();
		// Not logged on: failure is reported with the empty list rather than null.
		if (client.getCurrentUser() == null) {
			cb.onResult(list, 0, false, new MobileServiceException("not logged on"));
		} else {
			carTable.where().field("Deleted").eq(false)
					.execute(new TableQueryCallback<Car>() {
						@Override
						public void onCompleted(List<Car> results, int count,
								Exception throwable, ServiceFilterResponse response) {
							if (throwable == null) {
								final AtomicInteger completed = new AtomicInteger();
								final int size = results.size();
								Log.i("azure car to download:",
										String.valueOf(size));
								// Shared by all cars; it fires once done reaches the number of
								// cars and passes on the flag of the last car to finish. Entries
								// are added to list before their queries return, so list already
								// holds every car when it fires.
								CompletionCallback callback = new CompletionCallback() {
									@Override
									public void onComplete(boolean succeed,
											Exception throwable) {
										int done = completed.incrementAndGet();
										Log.i("car stastics called back:",
												String.valueOf(done));
										if (done >= size) {
											Log.i("alldone", "!!");
											cb.onResult(list, list.size(),
													succeed, throwable);
										}
									}
								};
								// With no cars the loop never runs and the counter never fires, so
								// the empty result is reported here instead.
								if (results.size() == 0) {
									cb.onResult(list, list.size(), true, null);
								}

								for (Car car : results) {

									Entry entry = new Entry();
									entry.setCar(car);
									list.add(entry);
									updateCarDates(entry, callback);
								}
							} else {
								cb.onResult(null, 0, false, throwable);
							}
						}
					});
		}
	}

	/**
	 * Fetches model requests for the user's cars, changed since the stored time or all non-deleted
	 * ones when none is stored, in ascending MODIFIED_DATE order, stores them, and applies
	 * approved ones to the local car model. cb may be null.
	 */
	public void downloadCarModelRequests(final CompletionCallback cb) {
		List<Car> localCars = null;
		int validAzureCars = 0;
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			MobileServiceQuery<TableQueryCallback<CarModelRequest>> query = modelRequestTable.where();
			Date lastSync = db.getModelReqSyncTime();
			if (lastSync == null) {
				query = query.field("Deleted").eq(false);
			} else {
				query = query.field("Deleted").eq(false).and()
						.field("MODIFIED_DATE").gt(lastSync);
			}
			localCars = db.loadCarsFromDatabase();
			if (localCars.size() == 0) {
				if (cb != null) {
					cb.onComplete(true, null);
				}
			} else {
				// match any of the user's uploaded cars
				MobileServiceQuery filter = new MobileServiceQuery<>();
				// An empty filter string marks the first term, so or() is added only between
				// terms. Example: cars with Azure ids A and B give Azure_Car_ID eq A or
				// Azure_Car_ID eq B; deleted cars and cars without an Azure id are left out.
				ListIterator<Car> it = localCars.listIterator();
				while (it.hasNext()) {
					Car car = it.next();
					if (!car.deleted
							&& !TextUtils.isEmpty(car.azureCarId)) {
						if (!filter.toString().isEmpty()) {
							filter = filter.or();
						}
						filter = filter.field("Azure_Car_ID").eq(
								car.azureCarId);
						validAzureCars++;
					}
				}
				// No car qualified, so success is reported without a server call.
				if (validAzureCars == 0) {
					if (cb != null) {
						cb.onComplete(true, null);
					}
				} else {
					// The car terms are ANDed as one group with the Deleted and date terms.
					// Ascending order means a later change to a request is stored after an earlier
					// one.
					query.and(filter)
							.orderBy("MODIFIED_DATE", QueryOrder.Ascending)
							.execute(new TableQueryCallback<CarModelRequest>() {
								@Override
								public void onCompleted(List<CarModelRequest> results, int count,
										Exception throwable,
										ServiceFilterResponse response) {
									if (throwable == null) {
										LocalDatabase db = App.getDatabase();
										// A missing database on return ends the method without
										// calling cb.
										if (db == null) {
											return;
										}
										for (CarModelRequest item : results) {
											Log.i("model request car:",
													item.azureCarId);
											item.setUploaded(true);
											db.insertModelRequest(item);
											// The request row is stored in every case, but only a
											// non-deleted, approved request whose status is 0
											// updates the car's model.
											if (!item.deleted && item.approved
													&& item.status == 0) {
												db.updateCarModel(item);
											}
										}
									}
									if (cb != null) {
										cb.onComplete(throwable == null,
												throwable);
									}
								}
							});
				}
			}
		}

	}

	/**
	 * Queries cities whose provincekey equals the given key and hands the table result straight to
	 * cb.
	 */
	public void getCitiesForProvince(String provinceKey,
			final ListCallback<City> cb) {
		cityTable.where().field("provincekey").eq(provinceKey)
				.execute(new TableQueryCallback<City>() {
					@Override
					public void onCompleted(List<City> results, int count,
							Exception throwable, ServiceFilterResponse response) {
						if (throwable == null) {
							cb.onResult(results, count, true, throwable);
						} else {
							cb.onResult(results, count, false, null);
						}
					}
				});
	}

	/**
	 * Reads the Province table with no filter in one query and passes the result and count
	 * through.
	 */
	public void getProvinces(final ListCallback<Province> cb) {

		provinceTable.execute(new TableQueryCallback<Province>() {
			@Override
			public void onCompleted(List<Province> results, int count,
					Exception throwable, ServiceFilterResponse response) {
				if (throwable == null) {
					cb.onResult(results, count, true, null);
				} else {
					cb.onResult(results, count, false, throwable);
				}
			}
		});
	}

	/**
	 * Runs after a car insert has been stored: notifies every listener, then copies the new Azure
	 * id, uploaded flag and update time into App.getSelectedCar() when its guid matches, so that
	 * object reflects the upload too.
	 */
	public void applyCarUploadResult(Car car) {
		for (SyncListener listener : listeners) {
			listener.onSynced();
		}
		Car selectedCar = App.getSelectedCar();
		// compareTo dereferences both guids, so each car needs one.
		if (selectedCar != null
				&& selectedCar.guid.compareTo(car.guid) == 0) {
			selectedCar.azureCarId = car.azureCarId;
			selectedCar.uploaded = car.uploaded;
			selectedCar.updateTime = car.updateTime;
			Log.i("Tracing Crash", "upload completed. set azure car id:"
					+ selectedCar.azureCarId + selectedCar.localId
					+ selectedCar.toString());
		}
	}

	/**
	 * Asks for at most one non-deleted attachment whose main item is this car with type Car,
	 * newest modified_date first. The success flag only means that no exception was raised; an
	 * empty list is still a success.
	 */
	public void getLatestCarPicture(Car car,
			final ListCallback<PicAttachment> cb) {
		pictureTable.where().field("mainitem_azure_id").eq(car.azureCarId).and()
				.field("mainitem_type")
				.eq(Integer.valueOf(EntryType.Car.getCode())).and()
				.field("Deleted").eq(false).top(1)
				.orderBy("modified_date", QueryOrder.Descending)
				.execute(new TableQueryCallback<PicAttachment>() {
					@Override
					public void onCompleted(List<PicAttachment> results, int count,
							Exception throwable, ServiceFilterResponse response) {
						cb.onResult(results, count, throwable == null,
								throwable);
					}
				});
	}

	/**
	 * Uploads the car's pending refuels, repairs, tolls, tickets and model request at once, then
	 * asks the server to recalculate the car when all of them succeeded. The expected number of
	 * callbacks is counted before any upload starts, so the shared callback knows which arrival is
	 * the last. Example: 3 refuels, 1 toll and one unsent request give 5, and the fifth completion
	 * decides.
	 */
	public void uploadCarItems(final Car car, final CompletionCallback cb) {
		final LocalDatabase db = App.getDatabase();
		if (db != null) {
			final AtomicInteger completed = new AtomicInteger();
			final AtomicInteger failed = new AtomicInteger();
			int pendingItemCount = 0;

			List<RefuelRecord> pendingRefuels = db
					.getRefuelToUploadFromLocalDB(car.localId);
			pendingItemCount += pendingRefuels.size();

			List<RepairRecord> pendingRepair = db
					.loadRepairsToUpload(car.localId);
			pendingItemCount += pendingRepair.size();

			List<Toll> pendingTolls = db.getUnuploadedTollItems(car.localId);
			pendingItemCount += pendingTolls.size();

			// for ticket
			List<FuelTicket> pendingTickets = db.loadTicketsToUpload(car.guid);
			pendingItemCount += pendingTickets.size();

			// Tickets and the model request are looked up by the car's guid, the other records by
			// its localId.
			CarModelRequest request = db.getModelRequest(car.guid);
			// The request is counted only when it exists and is not uploaded, the same condition
			// that later starts its upload, so the count and the calls match.
			if (request != null && !request.isUploaded()) {
				pendingItemCount++;
			}

			final int expected = pendingItemCount;
			CompletionCallback callback = new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					// Failures are counted separately so one failed item makes the whole car fail
					// even when it is not the last to finish; recalculateCar is then skipped.
					if (!succeed) {
						failed.incrementAndGet();
					}
					int done = completed.incrementAndGet();
					if (done >= expected) {
						if (failed.intValue() > 0) {
							if (cb != null) {
								cb.onComplete(false, new SyncException(
										"Upload failed"));
							}
						} else {
							recalculateCar(car);
							if (cb != null) {
								cb.onComplete(true, null);
							}
						}
					}
				}
			};

			// Nothing pending: recalculation still runs and success is reported at once, because
			// no upload callback would ever arrive.
			if (pendingItemCount == 0) {
				recalculateCar(car);
				if (cb != null) {
					cb.onComplete(true, null);
				}
			} else {
				// Each uploader answers at once with success for a row already uploaded, and that
				// answer still counts toward the expected total.
				for (RefuelRecord refuelRecord : pendingRefuels) {
					uploadRefuel(refuelRecord, callback);
				}
				for (RepairRecord repairs : pendingRepair) {
					uploadRepair(repairs, callback);
				}
				for (Toll toll : pendingTolls) {
					uploadToll(toll, callback);
				}
				for (FuelTicket ticket : pendingTickets) {
					uploadTicket(ticket, callback);
				}
				if (request != null && !request.isUploaded()) {
					uploadModelRequest(request, callback);
				}
			}
		}
	}

	/**
	 * Calls calculate_by_car with the car's Azure id and only logs completion; its outcome never
	 * reaches any caller.
	 */
	private void recalculateCar(Car car) {

		JsonObject parameters = new JsonObject();
		parameters.addProperty("carid", car.azureCarId);
		client.invokeApi("calculate_by_car", parameters,
				new ApiJsonOperationCallback() {

					@Override
					public void onCompleted(JsonElement arg0,
							Exception arg1, ServiceFilterResponse arg2) {
						Log.i("azurecontext", "apicall completed");
					}

				});

	}

	/**
	 * Inserts every car the database lists for upload and reports once all have answered, failing
	 * if any failed. The local pendingCarCount is the one used here; the field of the same name is
	 * not touched.
	 */
	public void uploadCars(final CompletionCallback cb) {
		final LocalDatabase db = App.getDatabase();
		if (db != null) {
			List<Car> pendingCars = db.getCarsToUpload();
			final AtomicInteger completed = new AtomicInteger();
			final AtomicInteger failed = new AtomicInteger();
			final int pendingCarCount = pendingCars.size();
			CompletionCallback callback = new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					if (!succeed) {
						failed.incrementAndGet();
					}

					int done = completed.incrementAndGet();
					if (done >= pendingCarCount) {
						if (failed.intValue() > 0) {
							if (cb != null) {
								cb.onComplete(false, new SyncException(
										"Upload failed"));
							}
						} else {
							if (cb != null) {
								cb.onComplete(true, null);
							}
						}
					}
				}

			};
			// With no cars nothing would call back, so success is reported directly.
			if (pendingCarCount == 0) {
				if (cb != null) {
					cb.onComplete(true, null);
				}
			} else {
				for (Car car : pendingCars) {
					uploadCar(car, callback);
				}
			}
		}

	}

	/**
	 * Refreshes summary fields from local records before sending, so the server copy carries them:
	 * last maintenance date and mileage (cast to int), last insurance and inspection dates, and
	 * the highest mileage.
	 */
	public void uploadCar(final Car car, final CompletionCallback cb) {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			RepairRecord lastMaintenance = db.getLastMaintenance(car);
			if (lastMaintenance != null) {
				car.lastMaintainDate = lastMaintenance.repairDate;
				car.lastMaintainMileage = (int) lastMaintenance.mileage;
			}
			car.lastInsuranceDate = db.getLastInsuranceDate(car);
			car.lastInspectDate = db.getLastInspectDate(car);
			car.latestMileage = db.getMaxMileage(car);

			// Only a car not yet uploaded is inserted; an uploaded one reports success without any
			// server call.
			if (!car.uploaded) {

				Log.i("Tracing Crash", "starting upload. set azure car id:"
						+ car.azureCarId + car.localId + car.toString());
				carTable.insert(car,
						new TableOperationCallback<Car>() {
							@Override
							public void onCompleted(Car item,
									Exception exception, ServiceFilterResponse response) {
								if (exception == null) {
									LocalDatabase db = App.getDatabase();
									if (db != null) {
										// The server copy supplies the Azure id and update time;
										// the local car is then saved again through insertCar with
										// those values and uploaded set.
										car.azureCarId = item.azureCarId;
										car.uploaded = true;
										car.updateTime = item.updateTime;
										db.insertCar(car);

										// applyCarUploadResult runs before cb, so listeners and
										// the selected car are already updated when the caller
										// continues.
										applyCarUploadResult(car);
										if (cb != null) {
											cb.onComplete(true, null);
										}
									}
								} else {
									if (cb != null) {
										cb.onComplete(false, exception);
									}
								}
							}

						});
			} else {
				cb.onComplete(true, null);
			}
		}
	}

	/**
	 * Inserts a refuel not yet uploaded, copies the server id and modified date into the same
	 * object and saves it; an already uploaded record reports success at once.
	 */
	public void uploadRefuel(final RefuelRecord refuel,
			final CompletionCallback cb) {
		if (!refuel.uploaded) {
			refuelTable.insert(refuel,
					new TableOperationCallback<RefuelRecord>() {
						@Override
						public void onCompleted(RefuelRecord item,
								Exception exception, ServiceFilterResponse response) {
							if (exception == null) {
								refuel.uploaded = true;
								refuel.azureId = item.azureId;
								refuel.modifiedDate = item.modifiedDate;
								// If the database is gone after the insert, the method returns
								// without calling cb.
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									db.insertRefuelItem(refuel);
								} else {
									return;
								}
								if (cb != null) {
									cb.onComplete(true, null);
								}
							} else {
								if (cb != null) {
									cb.onComplete(false, exception);
								}
							}
						}

					});
		} else {
			cb.onComplete(true, null);
		}
	}

	/**
	 * Same flow as uploadRefuel for repair records, saving through saveRepairItem.
	 */
	public void uploadRepair(final RepairRecord repair,
			final CompletionCallback cb) {
		if (!repair.uploaded) {
			repairTable.insert(repair,
					new TableOperationCallback<RepairRecord>() {
						@Override
						public void onCompleted(RepairRecord item,
								Exception exception, ServiceFilterResponse response) {
							if (exception == null) {
								repair.uploaded = true;
								repair.azureId = item.azureId;
								repair.modifiedDate = item.modifiedDate;
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									db.saveRepairItem(repair);
								} else {
									return;
								}
								if (cb != null) {
									cb.onComplete(true, null);
								}
							} else {
								if (cb != null) {
									cb.onComplete(false, exception);
								}
							}
						}
					});
		} else {
			cb.onComplete(true, null);
		}
	}

	/**
	 * Uploads, all at once, the maintain items of one repair that are not uploaded yet.
	 */
	public void uploadRepairMaintainItems(RepairRecord repair,
			final CompletionCallback cb) {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			// only the maintain items that are not uploaded yet
			List<MaintainItem> list = com.annimon.stream.Stream.of(db.loadMaintainDetails(repair))
					.filter(AzureSyncService::isNotUploaded).toList();
			// The join passes on the flag and error of the last item to finish; earlier results
			// are not gathered. With no items, success is reported directly below.
			final AtomicInteger completed = new AtomicInteger();
			final int itemCount = list.size();
			CompletionCallback callback = new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					if (completed.incrementAndGet() >= itemCount) {
						cb.onComplete(succeed, throwable);
					}
				}
			};
			if (itemCount == 0) {
				cb.onComplete(true, null);
			} else {
				for (MaintainItem item : list) {
					uploadMaintainItem(item, callback);
				}
			}
		}
	}

	/**
	 * Predicate for the stream filter in uploadRepairMaintainItems.
	 */
	private static boolean isNotUploaded(MaintainItem item) {
		return !item.uploaded;
	}

	/**
	 * Same flow as uploadRefuel for tolls, keeping azureItemId and modifiedDate from the server
	 * copy; cb is called only when the database is available.
	 */
	public void uploadToll(final Toll toll, final CompletionCallback cb) {
		if (!toll.uploaded) {
			tollTable.insert(toll,
					new TableOperationCallback<Toll>() {
						@Override
						public void onCompleted(Toll item,
								Exception exception, ServiceFilterResponse response) {
							if (exception == null) {
								toll.uploaded = true;
								toll.azureItemId = item.azureItemId;
								toll.modifiedDate = item.modifiedDate;
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									db.saveTollItem(toll);
									if (cb != null) {
										cb.onComplete(true, null);
									}
								}
							} else {
								if (cb != null) {
									cb.onComplete(false, exception);
								}
							}
						}
					});
		} else {
			cb.onComplete(true, null);
		}
	}

	/**
	 * Inserts the log row and ignores the outcome; the caller gets no callback.
	 */
	public void uploadTbkPayLog(TbkResponse log) {
		tbkPayLogTable.insert(log, new TableOperationCallback<TbkResponse>() {
			@Override
			public void onCompleted(TbkResponse item, Exception exception,
					ServiceFilterResponse response) {

			}
		});
	}

	/**
	 * Sends TAG_GUID to watch_tag; the answer body is ignored and only the absence of an exception
	 * counts as success.
	 */
	public void watchTag(TagInfo tag, final CompletionCallback cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("TAG_GUID", tag.guid);
		client.invokeApi("watch_tag", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement arg0, Exception exception,
					ServiceFilterResponse response) {
				cb.onComplete(exception == null, exception);
			}
		});
	}

	/**
	 * Sends QUESTION_GUID to favorite_question; success means only that no exception was raised.
	 */
	public void favoriteQuestion(Question question, boolean favorite,
			final CompletionCallback cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("QUESTION_GUID", question.guid);
		client.invokeApi("favorite_question", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement arg0, Exception exception,
					ServiceFilterResponse response) {
				cb.onComplete(exception == null, exception);
			}
		});
	}

	/**
	 * Sends the post guid, its type and the complaint text to complain_post; the answer body is
	 * ignored.
	 */
	public void complainPost(String postGuid, int postType, String content,
			final CompletionCallback cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("POST_GUID", postGuid);
		parameters.addProperty("POST_TYPE", postType);
		parameters.addProperty("COMPLAINT_CONTENT", content);
		client.invokeApi("complain_post", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement arg0, Exception exception,
					ServiceFilterResponse response) {
				cb.onComplete(exception == null, exception);
			}
		});
	}

	/**
	 * Inserts a date range not uploaded yet and saves back its server id with uploaded set. With
	 * no database open it returns before anything, calling no callback.
	 */
	public void uploadDateRange(final DateRange range,
			final CompletionCallback cb) {
		LocalDatabase db = App.getDatabase();
		if (db == null) {
			return;
		}
		if (!range.uploaded) {
			dateRangeTable.insert(range,
					new TableOperationCallback<DateRange>() {
						@Override
						public void onCompleted(DateRange item,
								Exception exception, ServiceFilterResponse response) {
							if (exception == null) {
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									range.azureDateRangeId = item.azureDateRangeId;
									range.uploaded = true;
									db.insertDateRange(range);
									if (cb != null) {
										cb.onComplete(true, null);
									}
								} else {
									return;
								}
							} else {
								if (cb != null) {
									cb.onComplete(false, exception);
								}
							}
						}

					});
		} else {
			if (cb != null) {
				cb.onComplete(true, null);
			}
		}
	}

	/**
	 * Unlike the other uploaders, only the uploaded flag is written back; nothing from the server
	 * copy is kept before insertTicket.
	 */
	public void uploadTicket(final FuelTicket ticket, final CompletionCallback cb) {
		if (!ticket.uploaded) {
			ticketTable.insert(ticket, new TableOperationCallback<FuelTicket>() {
				@Override
				public void onCompleted(FuelTicket item, Exception exception,
						ServiceFilterResponse response) {
					if (exception == null) {
						ticket.uploaded = true;
						LocalDatabase db = App.getDatabase();
						if (db != null) {
							db.insertTicket(ticket);
							if (cb != null) {
								cb.onComplete(true, null);
							}
						}
					} else {
						if (cb != null) {
							cb.onComplete(false, exception);
						}
					}
				}
			});
		} else {
			cb.onComplete(true, null);
		}
	}

	/**
	 * Asks refreshticket to refresh the car's tickets, then reloads local data and reports. The
	 * errorcode in the answer selects an Exception whose message comes from a string resource,
	 * while -1 and 0 get one without such a message. cb always receives true with that non-null
	 * error, so callers tell the outcomes apart by its message.
	 */
	public void refreshTickets(Car car, final CompletionCallback cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("carid", car.azureCarId);
		client.invokeApi("refreshticket", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception != null) {
					cb.onComplete(false, exception);
				} else {
					int errorCode = result.getAsJsonObject().get("errorcode")
							.getAsInt();
					final Exception error;
					switch (errorCode) {
					case -1:
					case 0:
						error = new Exception("");
						break;
					case 203604:
						error = new Exception(App.getContext().getResources()
								.getString(R.string.reminder_TicketQueryFailed_LPN));
						break;
					case 203605:
					case 203608:
						error = new Exception(App.getContext().getResources()
								.getString(R.string.reminder_TicketMaintain));
						break;
					case 203606:
						error = new Exception(App.getContext().getResources()
								.getString(R.string.reminder_TicketQueryFailed_Info));
						break;
					default:
						error = new Exception(App.getContext().getResources()
								.getString(R.string.reminder_TicketQueryFailed_General));
						break;
					}
					// Codes other than 0 and -1 only reload cars; 0 and -1 first download tickets
					// and then cars. The results of those downloads are not passed on.
					if (errorCode != 0 && errorCode != -1) {
						downloadCars(new CompletionCallback() {
							@Override
							public void onComplete(boolean succeed,
									Exception throwable) {
								cb.onComplete(true, error);
							}
						});
					} else {
						downloadTickets(new CompletionCallback() {
							@Override
							public void onComplete(boolean succeed,
									Exception throwable) {
								downloadCars(new CompletionCallback() {
									@Override
									public void onComplete(boolean succeed2,
											Exception throwable2) {
										cb.onComplete(true, error);
									}
								});
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Runs PictureTransfer.upload for the first execute argument on a background thread and
	 * reports its boolean on the main thread; the exception given to the callback is always null.
	 */
	private class PictureUploadTask extends AsyncTask<String, Void, Boolean> {

		private String url;
		private PictureTransfer transfer;
		private CompletionCallback callback;

		private PictureUploadTask(PictureTransfer _transfer,
				CompletionCallback _cb) {
			transfer = _transfer;
			callback = _cb;
		}

		private boolean uploadFile(String url) {
			return transfer.upload(url);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Only params[0] is used, so execute must be given at least one url.
			url = params[0];
			return uploadFile(url);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			callback.onComplete(success, null);
		}
	}

	/**
	 * Mirror of PictureUploadTask that calls PictureTransfer.download instead.
	 */
	private class PictureDownloadTask extends AsyncTask<String, Void, Boolean> {

		private String url;
		private PictureTransfer transfer;
		private CompletionCallback callback;

		private PictureDownloadTask(PictureTransfer _transfer,
				CompletionCallback _cb) {
			transfer = _transfer;
			callback = _cb;
		}

		private boolean downloadFile(String url) {
			return transfer.download(url);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			url = params[0];
			return downloadFile(url);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			callback.onComplete(success, null);
		}
	}

	/**
	 * Downloads the post's content picture using the post itself as the PictureTransfer; the inner
	 * callback only forwards the result.
	 */
	public void downloadPostPicture(Post post, final CompletionCallback cb) {
		new PictureDownloadTask(post, new CompletionCallback() {
			@Override
			public void onComplete(boolean succeed, Exception throwable) {
				cb.onComplete(succeed, throwable);
			}
		}).execute(post.getContentUrl());
	}

	/**
	 * upload all the modification to the azure server.
	 */
	public void uploadAll(final CompletionCallback cb) {
		// Date ranges are uploaded alongside, not before, the cars, and their result is ignored.
		uploadPendingDateRanges(new CompletionCallback() {
			@Override
			public void onComplete(boolean succeed, Exception throwable) {
			}
		});
		// Item uploads start only after uploadCars reports success, so every pending car insert
		// has already finished.
		uploadCars(new CompletionCallback() {
			@Override
			public void onComplete(boolean succeed, Exception throwable) {
				if (succeed) {
					final LocalDatabase db = App.getDatabase();
					if (db != null) {
						// All local cars are walked, not only those just inserted; uploadCarItems
						// itself finds what each car still has pending.
						List<Car> pendingCars = db.loadCarsFromDatabase();
						final AtomicInteger completed = new AtomicInteger();
						final AtomicInteger failed = new AtomicInteger();
						final int pendingCarCount = pendingCars.size();
						CompletionCallback callback = new CompletionCallback() {
							@Override
							public void onComplete(boolean succeed,
									Exception throwable) {
								if (!succeed) {
									failed.incrementAndGet();
								}

								int done = completed.incrementAndGet();
								if (done >= pendingCarCount) {
									if (failed.intValue() > 0) {
										if (cb != null) {
											cb.onComplete(false,
													new SyncException(
															"Upload failed"));
										}
									} else {
										// After all cars succeed, pictures, maintain items and
										// fuel cards run one after another. The overall flag is
										// the AND of the three, and the error is the first
										// non-null of picture, maintain and card errors.
										uploadPictures(new CompletionCallback() {
											@Override
											public void onComplete(
													boolean pictureSucceed,
													Exception pictureError) {
												uploadMaintainItems(new CompletionCallback() {
													@Override
													public void onComplete(
															boolean maintainSucceed,
															Exception maintainError) {
														uploadFuelCards(new CompletionCallback() {
															@Override
															public void onComplete(
																	boolean cardSucceed,
																	Exception cardError) {
																if (cb != null) {
																	cb.onComplete(
																			pictureSucceed
																					&& maintainSucceed
																					&& cardSucceed,
																			pictureError != null ? pictureError
																					: (maintainError != null ? maintainError
																							: cardError));
																}

															}
														});

													}
												});

											}
										});
									}
								}
							}

						};
						// No cars: success at once, and the picture, maintain and fuel card stages
						// are not run.
						if (pendingCarCount == 0) {
							if (cb != null) {
								cb.onComplete(true, null);
							}
						} else {
							for (Car car : pendingCars) {
								uploadCarItems(car, callback);
							}
						}
					}
				} else {
					if (cb != null) {
						cb.onComplete(false, throwable);
					}
				}
			}

		});
	}

	/**
	 * Uploads every attachment the database lists for upload and fails if any failed; with none it
	 * reports success directly.
	 */
	public void uploadPictures(final CompletionCallback cb) {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			final AtomicInteger completed = new AtomicInteger();
			final AtomicInteger failed = new AtomicInteger();
			List<PicAttachment> pictures = db.getPicAttachmentsToUpload();
			final int pictureCount = pictures.size();
			CompletionCallback callback = new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					if (!succeed) {
						failed.incrementAndGet();
					}

					int done = completed.incrementAndGet();
					if (done >= pictureCount) {
						if (failed.intValue() > 0) {
							if (cb != null) {
								cb.onComplete(false, new SyncException(
										"Upload failed"));
							}
						} else {
							if (cb != null) {
								cb.onComplete(true, null);
							}
						}
					}
				}

			};
			if (pictureCount == 0) {
				cb.onComplete(true, null);
			} else {
				for (PicAttachment attachment : pictures) {
					uploadPicture(attachment, callback);
				}
			}
		}
	}

	/**
	 * Inserts the attachment row carrying its main item's Azure id, then transfers the file to the
	 * location the server returns in pathGuid.
	 */
	public void uploadPicture(final PicAttachment file,
			final CompletionCallback cb) {
		// only upload once.
		if (file.uploaded || file.pathGuid == null) {
			// Already uploaded, or no file path: counted as success without any call.
			cb.onComplete(true, null);
			return;
		}
		final LocalDatabase db = App.getDatabase();
		if (db != null) {
			// Without an Azure id for the owning record the picture is skipped with success and
			// stays not uploaded, so a later pass can try again.
			String azureItemId = db.getMainItemAzureID(file);
			if (azureItemId == null || azureItemId.isEmpty()) {
				cb.onComplete(true, null);
				return;
			}
			file.mainItemAzureId = azureItemId;

			pictureTable.insert(file,
					new TableOperationCallback<PicAttachment>() {
						@Override
						public void onCompleted(PicAttachment item,
								Exception exception, ServiceFilterResponse response) {
							if (exception == null) {
								if (!item.deleted) {
									// The server's pathGuid is the upload target; the local object
									// keeps only CacheKeys.extractKey of it.
									String picname = item.pathGuid;
									file.pathGuid = CacheKeys.extractKey(picname);
									file.azureItemId = item.azureItemId;
									file.modifiedDate = item.modifiedDate;
									new PictureUploadTask(file,
											new CompletionCallback() {
												@Override
												public void onComplete(
														boolean succeed,
														Exception throwable) {
													// uploaded is set and saved only after the file
													// transfer succeeds; a failed transfer leaves the
													// local row not uploaded even though the server row
													// exists.
													if (succeed) {
														file.uploaded = true;
														LocalDatabase db = App
																.getDatabase();
														if (db == null) {
															return;
														}
														db.insertPictureAttachment(file);
													}
													cb.onComplete(succeed,
															throwable);
												}
											}).execute(picname);

								} else {
									// A row the server returns as deleted is marked uploaded and
									// saved without any file transfer.
									file.uploaded = true;
									file.azureItemId = item.azureItemId;
									file.modifiedDate = item.modifiedDate;
									LocalDatabase db = App.getDatabase();
									if (db != null) {
										db.insertPictureAttachment(file);
										cb.onComplete(true, null);
									}
								}

							} else {
								cb.onComplete(false, exception);
							}
						}
					});
		}
	}

	/**
	 * Uploads the slice of item attachments that getItemPicAttachmentToUpload returns for startRow
	 * and exeCount; the join passes on the last picture's result.
	 */
	public void uploadPicturesInRange(int startRow, int exeCount,
			final CompletionCallback cb) {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			final AtomicInteger completed = new AtomicInteger();
			List<PicAttachment> pictures = db.getItemPicAttachmentToUpload(
					startRow, exeCount);
			final int pictureCount = pictures.size();
			CompletionCallback callback = new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					int done = completed.incrementAndGet();
					if (done >= pictureCount) {
						cb.onComplete(succeed, throwable);
					}
				}
			};
			if (pictureCount == 0) {
				cb.onComplete(true, null);
			} else {
				for (PicAttachment attachment : pictures) {
					uploadPicture(attachment, callback);
				}
			}
		}
	}

	/**
	 * Asks the picture table for the rows whose ids the database lists as missing, then deletes or
	 * downloads them; runs without a callback.
	 */
	public void uploadMissingPictures() {
		final LocalDatabase db = App.getDatabase();

		if (db != null) {
			List<PicAttachment> pictures = db.getAttachmentMissingItems();

			if (pictures.size() == 0) {
				return;
			}
			// Ids are joined with ';' and the trailing separator cut. Example: ids 7 and 9 give
			// "7;9;" and then "7;9".
			String azureitems = "";
			for (PicAttachment item : pictures) {
				Log.i("missing picture: ", item.azureItemId);
				azureitems += item.azureItemId + ";";
			}
			azureitems = azureitems.substring(0, azureitems.lastIndexOf(";"));
			Log.i("missing ids: ", azureitems);
			pictureTable.where().field("missingpictures").eq(azureitems)
					.execute(new TableQueryCallback<PicAttachment>() {
						@Override
						public void onCompleted(List<PicAttachment> results, int count,
								Exception throwable, ServiceFilterResponse response) {
							final LocalDatabase db = App.getDatabase();
							if (db != null && throwable == null) {
								for (final PicAttachment item : results) {
									Log.i("missing picture item from azure:",
											item.azureItemId);
									// A deleted server row removes the local attachment; a live
									// one is fetched only if its main item exists locally, shown
									// by a local id above 0.
									if (item.deleted) {
										db.deletePictureAttachment(item.guid);
									} else {
										int mainItemId = db
												.getMainItemLocalID(item);
										if (mainItemId > 0) {
											String picname = item.pathGuid;
											item.pathGuid = CacheKeys.extractKey(picname);
											item.mainItemId = mainItemId;
											new PictureDownloadTask(
													item,
													new CompletionCallback() {
														@Override
														public void onComplete(
																boolean succeed,
																Exception throwable) {
															LocalDatabase db = App
																	.getDatabase();
															if (db != null) {
																// A failed download clears pathGuid, but the row is
																// saved either way, marked uploaded so upload passes
																// skip it.
																if (!succeed) {
																	item.pathGuid = null;
																}
																item.uploaded = true;
																db.insertPictureAttachment(item);
															}
														}
													}).execute(picname);
										}
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Inserts the vote into the answer vote table and reports only whether an exception occurred.
	 */
	public void uploadAnswerVote(PostVote vote, final CompletionCallback cb) {
		answerVoteTable.insert(vote,
				new TableOperationCallback<PostVote>() {
					@Override
					public void onCompleted(PostVote item, Exception exception,
							ServiceFilterResponse response) {
						cb.onComplete(exception == null, exception);
					}
				});
	}

	/**
	 * Same as uploadAnswerVote for the question vote table.
	 */
	public void uploadQuestionVote(PostVote vote, final CompletionCallback cb) {
		questionVoteTable.insert(vote,
				new TableOperationCallback<PostVote>() {
					@Override
					public void onCompleted(PostVote item, Exception exception,
							ServiceFilterResponse response) {
						cb.onComplete(exception == null, exception);
					}
				});
	}

	/**
	 * Uploads the date ranges whose localId is above 5; the others are neither counted nor sent.
	 */
	public void uploadPendingDateRanges(final CompletionCallback cb) {
		LocalDatabase db = App.getDatabase();

		if (db != null) {
			final AtomicInteger completed = new AtomicInteger();
			final AtomicInteger failed = new AtomicInteger();
			List<DateRange> ranges = db.getAllDateRanges();
			int uploadCount = 0;
			for (DateRange item : ranges) {
				// Counted with the same test used in the upload loop below, so the number of
				// callbacks matches the number expected.
				if (item.localId > 5) {
					uploadCount++;
				}
			}
			final int rangeCount = uploadCount;
			CompletionCallback callback = new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					if (!succeed) {
						failed.incrementAndGet();
					}
					int done = completed.incrementAndGet();
					if (done >= rangeCount) {
						if (failed.intValue() > 0) {
							if (cb != null) {
								cb.onComplete(false, new SyncException(
										"Upload failed"));
							}
						} else {
							if (cb != null) {
								cb.onComplete(true, null);
							}
						}
					}
				}

			};
			if (rangeCount == 0) {
				cb.onComplete(true, null);
			} else {
				for (final DateRange item : ranges) {
					if (item.localId > 5) {
						uploadDateRange(item, callback);
					}
				}
			}
		}
	}

	/**
	 * 
	 * download all the category items from the azure server.
	 */
	public void downloadAllCategories(final CompletionCallback cb) {
		// Joins exactly six downloads: refuels, repairs, tolls, tickets, maintain details and fuel
		// cards. When all six answered without failure, pictures are downloaded last and their
		// result becomes the overall one.
		final AtomicInteger completed = new AtomicInteger();
		final AtomicInteger failed = new AtomicInteger();
		final CompletionCallback callback = new CompletionCallback() {
			@Override
			public void onComplete(boolean succeed, Exception throwable) {
				if (!succeed) {
					failed.incrementAndGet();
				}
				int done = completed.incrementAndGet();
				if (done >= 6) {
					if (failed.intValue() > 0) {
						cb.onComplete(false,
								new SyncException("download failed"));
					} else {
						downloadPictures(new CompletionCallback() {
							@Override
							public void onComplete(boolean succeed,
									Exception throwable) {
								cb.onComplete(succeed, throwable);
							}
						});
					}
				}
			}
		};
		// The six counted downloads and the rest start only after downloadCars succeeds; on
		// failure cb gets its error at once.
		downloadCars(new CompletionCallback() {
			@Override
			public void onComplete(boolean succeed, Exception throwable) {
				if (succeed) {
					downloadRefuels(callback);
					downloadRepairs(callback);
					downloadTolls(callback);
					downloadTickets(callback);
					downloadMaintainDetails(callback);
					downloadFuelCards(callback);
					// These calls are not counted: they run alongside and their outcome never
					// reaches cb. Series and models load only after model requests have been
					// stored.
					refreshCarSummaries();
					downloadDateRanges();
					downloadCarModelRequests(new CompletionCallback() {
						@Override
						public void onComplete(boolean succeed,
								Exception throwable) {
							downloadSeriesAndModels(null);
						}
					});
					downloadInsuranceCompanies();
					downloadModelGroups();
					uploadMissingPictures();
				} else {
					cb.onComplete(false, throwable);
					Log.e("downloadCars failed", throwable.getMessage());
				}
			}
		});
		// Brand sync starts right away, in parallel with downloadCars, and is not joined either.
		syncBrands(null);

	}

	/**
	 * Stores non-deleted ranges changed since the last sync, or all non-deleted ones when no time
	 * is stored, skipping any whose guid LocalDatabase.isPeriodGuid accepts.
	 */
	public void downloadDateRanges() {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			Date lastSync = db.getDateRangeLastSyncTime();
			MobileServiceQuery<TableQueryCallback<DateRange>> query = dateRangeTable.where();
			if (lastSync == null) {
				query = query.field("Deleted").eq(false);
			} else {
				query = query.field("Deleted").eq(false).and().field("MODIFIED_DATE")
						.gt(lastSync);
			}
			query.execute(new TableQueryCallback<DateRange>() {
				@Override
				public void onCompleted(List<DateRange> results, int count,
						Exception throwable, ServiceFilterResponse response) {
					LocalDatabase db = App.getDatabase();
					if (db != null && throwable == null) {
						for (DateRange range : results) {
							Log.i("range:", range.azureDateRangeId);
							if (range.dateRangeGuid != null
									&& LocalDatabase.isPeriodGuid(range.dateRangeGuid)) {
								continue;
							}
							range.uploaded = true;
							db.insertDateRange(range);
						}
					}
				}
			});
		}
	}

	/**
	 * Fetches non-deleted summaries for the user's cars, ANDing one OR-group of AZURE_CAR_ID
	 * terms; nothing is queried when there are no cars or none has an Azure id.
	 */
	public void downloadCarSummaries() {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			MobileServiceQuery<TableQueryCallback<CarStatistics>> query = summaryTable.where().field("Deleted")
					.eq(false);
			List<Car> localCars = db.loadCarsFromDatabase();
			if (localCars.size() != 0) {
				MobileServiceQuery filter = new MobileServiceQuery<>();
				ListIterator<Car> it = localCars.listIterator();
				int validAzureCars = 0;
				while (it.hasNext()) {
					Car car = it.next();
					// Same first-term test as in downloadCarModelRequests: or() goes only between
					// terms.
					if (!car.deleted && !TextUtils.isEmpty(car.azureCarId)) {
						if (!filter.toString().isEmpty()) {
							filter = filter.or();
						}
						filter = filter.field("AZURE_CAR_ID").eq(car.azureCarId);
						validAzureCars++;
					}
				}
				if (validAzureCars != 0) {
					query.and(filter).execute(new TableQueryCallback<CarStatistics>() {
						@Override
						public void onCompleted(List<CarStatistics> results, int count,
								Exception throwable, ServiceFilterResponse response) {
							if (throwable == null) {
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									for (CarStatistics item : results) {
										Log.i("", item.azureCarId);
										db.insertCarSummary(item);
									}
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Builds the OR-group of Azure_Car_ID terms directly on the table query, without the Deleted
	 * term that downloadCarSummaries adds, and stores every summary returned.
	 */
	public void refreshCarSummaries() {
		LocalDatabase db = App.getDatabase();

		if (db != null) {
			MobileServiceQuery filter = summaryTable.where();
			List<Car> localCars = db.loadCarsFromDatabase();
			if (localCars.size() == 0) {
				return;
			}
			ListIterator<Car> it = localCars.listIterator();
			while (it.hasNext()) {
				Car car = it.next();
				if (!car.deleted && !TextUtils.isEmpty(car.azureCarId)) {
					if (!filter.toString().isEmpty()) {
						filter = filter.or();
					}
					filter = filter.field("Azure_Car_ID").eq(car.azureCarId);
				}
			}

			filter.execute(new TableQueryCallback<CarStatistics>() {
				@Override
				public void onCompleted(List<CarStatistics> results, int count, Exception throwable,
						ServiceFilterResponse response) {
					if (throwable == null) {
						LocalDatabase db = App.getDatabase();
						if (db != null) {
							for (CarStatistics item : results) {
								Log.i("", Integer.toString(item.carId));
								db.insertCarSummary(item);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Sends the Azure ids of local non-deleted cars with a modelId of 0 or more as one ';'-joined
	 * azurecarids value and stores each group returned.
	 */
	public void downloadModelGroups() {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			MobileServiceQuery<TableQueryCallback<CarSummary>> query = modelGroupTable.where();
			List<Car> localCars = db.loadCarsFromDatabase();
			if (localCars.size() > 0) {
				String azureCarIds = "";
				// A negative modelId keeps a car out of the list.
				for (Car car : localCars) {
					if (!car.deleted && car.modelId >= 0
							&& !TextUtils.isEmpty(car.azureCarId)) {
						Log.i("azure car id: ", car.azureCarId);
						azureCarIds = azureCarIds + car.azureCarId + ";";
					}
				}
				if (azureCarIds.length() != 0) {
					// lastIndexOf(';') drops the trailing separator: "A;B;" becomes "A;B".
					String ids = azureCarIds.substring(0,
							azureCarIds.lastIndexOf(";"));
					Log.i("model ids: ", ids);
					query.field("azurecarids").eq(ids).execute(new TableQueryCallback<CarSummary>() {
						@Override
						public void onCompleted(List<CarSummary> results, int count,
								Exception throwable, ServiceFilterResponse response) {
							if (throwable == null) {
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									for (CarSummary item : results) {
										db.insertModelGroup(item);
									}
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Clears the in-memory brand list, then pages through non-deleted brands modified after the
	 * stored brand sync time, ascending by MODIFIED_DATE; cb may be null.
	 */
	public void syncBrands(final CompletionCallback cb) {
		brands.clear();
		LocalDatabase db = App.getDatabase();
		if (db != null) {

			Date lastSync = db.getBrandLastSyncTime();
			if (lastSync == null) {
				lastSync = new Date(0L);
			}
			// Ascending order with skip paging walks the changed brands from oldest to newest
			// change.
			MobileServiceQuery<TableQueryCallback<Brand>> filter = brandTable.where().field("Deleted").eq(false)
					.and().field("MODIFIED_DATE").gt(lastSync)
					.orderBy("MODIFIED_DATE", QueryOrder.Ascending);
			// The skip offset must be reset before the first page, since downloadBrands reads it
			// as the number already fetched.
			brandDownloadCount = 0;
			downloadBrands(filter, new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					if (succeed) {
						if (cb != null) {
							cb.onComplete(succeed, null);
						}
						Log.i("Download:", "brand completed");
					} else {
						if (cb != null) {
							cb.onComplete(false, throwable);
						}
						Log.e("repair toll failed", throwable.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Fetches one page at offset brandDownloadCount, stores and collects it, and calls itself with
	 * the same filter while pages come back full. Example with PAGE_SIZE 500 and 1200 brands:
	 * offsets 0, 500 and 1000 return 500, 500 and 200 rows, and the short page ends it.
	 */
	private void downloadBrands(final MobileServiceQuery<TableQueryCallback<Brand>> filter,
			final CompletionCallback cb) {
		final int pageSize = PAGE_SIZE;
		// skip the already downloaded items.
		Log.i("downloaded brand count:", Integer.toString(brandDownloadCount));
		filter.skip(brandDownloadCount).top(pageSize)
				.execute(new TableQueryCallback<Brand>() {
					@Override
					public void onCompleted(final List<Brand> results, int count,
							Exception throwable, ServiceFilterResponse response) {
						// A null database on return ends the run without calling cb.
						LocalDatabase db = App.getDatabase();
						if (db != null) {
							if (throwable == null) {
								for (Brand item : results) {
									db.insertBrand(item);
									brands.add(item);
								}
								brandDownloadCount += results.size();
								if (results.size() == pageSize) {
									downloadBrands(filter, cb);
								} else {
									cb.onComplete(true, null);
								}
							} else {
								cb.onComplete(false, throwable);
							}
						}
					}
				});
	}

	/**
	 * Requests one read URL per collected brand logo from brand_image_sas and starts a download
	 * task per brand; cb fires once the last task has removed itself from the list.
	 */
	private void downloadBrandPictures(CompletionCallback cb) {
		final List<BrandPictureDownloadTask> tasks = new ArrayList<>();
		if (brands.size() > 0) {
			String brandLogos = "";
			for (Brand brand : brands) {
				brandLogos += brand.imageName + ";";
			}

			// Drops the final ';'; this relies on brands being non-empty, which the test above
			// ensures.
			brandLogos = brandLogos.substring(0, brandLogos.length() - 1);
			List<Pair<String, String>> parameters = new ArrayList<>();
			Pair<String, String> areas = new Pair<String, String>("Files", brandLogos);
			Pair<String, String> mode = new Pair<String, String>("Mode", "READ");
			parameters.add(areas);
			parameters.add(mode);
			client.invokeApi("brand_image_sas", "GET", parameters,
					new ApiJsonOperationCallback() {
						@Override
						public void onCompleted(JsonElement result, Exception exception,
								ServiceFilterResponse response) {
							if (exception == null) {
								String logos = result.getAsJsonObject()
										.get("urls").getAsString();
								for (Brand item : brands) {
									String url;
									// URLs are taken from the ';'-list in brand order; the last
									// piece has no separator and is used whole. If fewer URLs come
									// back than brands, the remaining brands reuse that last
									// piece.
									int pos = logos.indexOf(';');
									if (pos > 0) {
										url = logos.substring(0, pos);
										logos = logos.substring(pos + 1);
									} else {
										url = logos;
									}

									BrandPictureDownloadTask task = new BrandPictureDownloadTask(
											item, new CompletionCallback() {
												@Override
												public void onComplete(
														boolean succeed,
														Exception throwable) {
													// Tasks finish in any order, so removing index 0
													// only shrinks the list; reaching zero is what
													// matters, and cb gets the flag of the last
													// finisher.
													tasks.remove(0);
													Log.i("Tasks size: ",
															Integer.toString(tasks
																	.size()));
													if (tasks.size() == 0) {
														if (cb != null) {
															cb.onComplete(
																	succeed,
																	null);
														}
														Log.i("Download:",
																"all pictures download completed");
													}
												}
											});
									task.execute(url);
									tasks.add(task);

								}
							}

						}
					});
		}
	}

	/**
	 * Streams one logo from its URL into ServiceUtil.saveBrandLogo for its brand on a background
	 * thread.
	 */
	private class BrandPictureDownloadTask extends
			AsyncTask<String, Void, Boolean> {

		private Brand brand;
		private String url;
		private HttpURLConnection con;
		private CompletionCallback callback;

		private BrandPictureDownloadTask(Brand brand, CompletionCallback cb) {
			this.brand = brand;
			callback = cb;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			url = params[0];
			downloadBrandPicture(url);
			// Returns true whatever the download did; IO errors are only printed, so callers
			// always see success.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			callback.onComplete(success, null);
		}

		public void downloadBrandPicture(String urlString) {

			try {
				URL url = new URL(urlString);
				con = (HttpURLConnection) url.openConnection();
				ServiceUtil.saveBrandLogo(con.getInputStream(), brand);
				Log.i("Brand Picture downloaded: ", brand.imageName);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				con.disconnect();
			}
		}
	}

	/**
	 * Downloads everything first and uploads only when the download succeeded; cb may be null.
	 */
	public void syncAll(CompletionCallback cb) {
		downloadAllCategories(new CompletionCallback() {
			@Override
			public void onComplete(boolean succeed, Exception throwable) {
				if (succeed) {
					uploadAll(new CompletionCallback() {
						@Override
						public void onComplete(boolean succeed,
								Exception throwable) {
							if (cb != null) {
								cb.onComplete(succeed, throwable);
							}
						}
					});
				} else {
					if (cb != null) {
						cb.onComplete(false, throwable);
					}
				}
			}
		});
	}

	/**
	 * For each local car, starts the series download for its brand (not joined) and the model
	 * download for its series (joined). cb fires when one model download per car has answered,
	 * failing if any failed; cb may be null.
	 */
	public void downloadSeriesAndModels(final CompletionCallback cb) {
		final LocalDatabase db = App.getDatabase();
		if (db != null) {
			modelTable.where().field("Deleted").eq(QueryOperations.val(false));
			modelDownloadCount = 0;
			List<Car> localCars = db.loadCarsFromDatabase();
			final AtomicInteger completed = new AtomicInteger();
			final AtomicInteger failed = new AtomicInteger();
			final int carCount = localCars.size();
			CompletionCallback callback = new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					if (!succeed) {
						failed.incrementAndGet();
					}
					int done = completed.incrementAndGet();
					if (done >= carCount) {
						if (failed.intValue() > 0) {
							if (cb != null) {
								cb.onComplete(false, new SyncException(
										"download failed"));
							}
						} else {
							if (cb != null) {
								cb.onComplete(true, null);
							}
						}
					}
				}

			};
			if (carCount == 0) {
				if (cb != null) {
					cb.onComplete(true, null);
				}
			} else {
				for (Car car : localCars) {
					downloadSeriesForBrand(car.brandId, null);
					downloadModelsForSeries(car.seriesId, callback);
				}
			}
		}
	}

	/**
	 * Pages through non-deleted series of one brand changed after that brand's last sync time,
	 * ascending by MODIFIED_DATE; cb may be null.
	 */
	public void downloadSeriesForBrand(final int brandId,
			final CompletionCallback cb) {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			Date lastSync = db.getSeriesLastSyncTime(brandId);
			if (lastSync == null) {
				lastSync = new Date(0L);
			}
			// QueryOperations.val wraps the brand id as a query value for the equality term.
			MobileServiceQuery filter = seriesTable
					.where().field("Deleted").eq(false).and().field("BRAND_ID")
					.eq(QueryOperations.val(brandId)).and().field("MODIFIED_DATE")
					.gt(lastSync).orderBy("MODIFIED_DATE", QueryOrder.Ascending);
			seriesDownloadCount = 0;
			downloadSeries(filter, new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					if (succeed) {
						if (cb != null) {
							cb.onComplete(succeed, null);
						}
						Log.i("Download:", "series completed");
					} else {
						if (cb != null) {
							cb.onComplete(false, throwable);
						}
						Log.e("download series failed", throwable.getMessage());
					}
				}

			});
		}
	}

	/**
	 * Same paging as downloadBrands, using seriesDownloadCount as the skip offset and storing each
	 * row through insertSeries.
	 */
	private void downloadSeries(final MobileServiceQuery<TableQueryCallback<CarSeries>> filter,
			final CompletionCallback cb) {
		final int pageSize = PAGE_SIZE;
		Log.i("downloaded series count:", Integer.toString(seriesDownloadCount));
		filter.skip(seriesDownloadCount).top(pageSize)
				.execute(new TableQueryCallback<CarSeries>() {
					@Override
					public void onCompleted(final List<CarSeries> results, int count,
							Exception throwable, ServiceFilterResponse response) {
						LocalDatabase db = App.getDatabase();
						if (db != null) {
							if (throwable == null) {
								for (CarSeries item : results) {
									db.insertSeries(item);
								}
								seriesDownloadCount += results.size();
								if (results.size() == pageSize) {
									downloadSeries(filter, cb);
								} else {
									cb.onComplete(true, null);
								}
							} else {
								cb.onComplete(false, throwable);
							}
						}
					}
				});
	}

	/**
	 * Pages through non-deleted models of one series, ascending by MODIFIED_DATE. cb is called
	 * without a null check, so it must be supplied.
	 */
	public void downloadModelsForSeries(final int seriesId,
			final CompletionCallback cb) {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			Date lastSync = db.getModelLastModifiedDate(seriesId);
			if (lastSync == null) {
				lastSync = new Date(0L);
			}
			// ge rather than gt on MODIFIED_DATE means models stamped exactly at the last modified
			// date are fetched again.
			MobileServiceQuery filter = modelTable
					.where().field("Deleted").eq(QueryOperations.val(false)).and()
					.field("SERIES_ID").eq(QueryOperations.val(seriesId)).and()
					.field("MODIFIED_DATE").ge(QueryOperations.val(lastSync))
					.orderBy("MODIFIED_DATE", QueryOrder.Ascending);
			modelDownloadCount = 0;
			downloadModels(filter, new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					if (succeed) {
						cb.onComplete(succeed, null);
						Log.i("Download:", "models completed");
					} else {
						cb.onComplete(false, throwable);
						Log.e("download models failed", throwable.getMessage());
					}
				}

			});
		}
	}

	/**
	 * Same paging as downloadBrands, using modelDownloadCount as the skip offset and storing each
	 * row through insertModel.
	 */
	private void downloadModels(final MobileServiceQuery<TableQueryCallback<CarModel>> filter,
			final CompletionCallback cb) {
		final int pageSize = PAGE_SIZE;
		Log.i("downloaded model count:", Integer.toString(modelDownloadCount));
		filter.skip(modelDownloadCount).top(pageSize)
				.execute(new TableQueryCallback<CarModel>() {
					@Override
					public void onCompleted(final List<CarModel> results, int count,
							Exception throwable, ServiceFilterResponse response) {
						LocalDatabase db = App.getDatabase();
						if (db != null) {
							if (throwable == null) {
								for (CarModel item : results) {
									db.insertModel(item);
									Log.i("insert model to local DB. item:",
											item.modelName);
								}
								modelDownloadCount += results.size();
								if (results.size() == pageSize) {
									downloadModels(filter, cb);
								} else {
									cb.onComplete(true, null);
								}
							} else {
								cb.onComplete(false, throwable);
							}
						}
					}
				});
	}

	/**
	 * Same paging scheme as downloadRefuels, on get_my_fuelcard_since with
	 * getFuelCardLastSyncTime, storing each card through saveFuelCard.
	 */
	public void downloadFuelCards(final CompletionCallback cb) {
		if (client.getCurrentUser() == null) {
			cb.onComplete(false, new MobileServiceException("not logged on"));
		} else {
			final LocalDatabase db = App.getDatabase();
			if (db != null) {
				Date lastSync = db.getFuelCardLastSyncTime();
				if (lastSync == null) {
					lastSync = new Date(0L);
				}
				JsonObject parameters = new JsonObject();
				parameters.addProperty("SINCE_TIME",
						DateJsonAdapter.formatDate(lastSync));
				client.invokeApi("get_my_fuelcard_since", parameters,
						new ApiJsonOperationCallback() {

							@Override
							public void onCompleted(JsonElement result,
									Exception exception, ServiceFilterResponse response) {
								if (exception == null) {
									Gson gson = client.getGsonBuilder().create();
									JsonObject resultObject = result
											.getAsJsonObject();
									final List<FuelCard> list = JsonListParser
											.parseList(resultObject.get("items"),
													gson, FuelCard.class);
									final int pageSize = resultObject
											.get("page_size").getAsInt();
									new AsyncTask<Void, Void, Boolean>() {
										@Override
										protected Boolean doInBackground(
												Void... params) {
											for (FuelCard item : list) {
												Log.i("FuelCards:",
														item.azureFuelCardId);
												item.uploaded = true;
												if (!db.saveFuelCard(item)) {
													return false;
												}
											}
											return true;
										}

										@Override
										protected void onPostExecute(
												Boolean result) {
											if (result) {
												if (list.size() == pageSize) {
													downloadFuelCards(cb);
												} else {
													cb.onComplete(true,
															null);
												}
											} else {
												cb.onComplete(false,
														new Exception(
																"failed to download maintain"));
											}
										}

									}.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[0]);

								} else {
									cb.onComplete(false, exception);
								}
							}
						});
			}
		}
	}

	/**
	 * Fetches tickets through a ticketsince condition after the stored time, shifts each ticket
	 * date, and stores it marked uploaded; cb reports only after the whole list is stored.
	 */
	public void downloadTickets(final CompletionCallback cb) {
		if (client.getCurrentUser() == null) {
			cb.onComplete(false, new MobileServiceException("not logged on"));
		} else {
			final LocalDatabase db = App.getDatabase();
			if (db != null) {
				Date lastSync = db.getTicketLastSyncTime();
				if (lastSync == null) {
					lastSync = new Date(0L);
				}
				// There is no Deleted term, so every row the server returns for the condition is
				// stored.
				ticketTable.where().field("ticketsince").gt(lastSync)
						.execute(new TableQueryCallback<FuelTicket>() {

							@Override
							public void onCompleted(List<FuelTicket> results, int count,
									Exception throwable, ServiceFilterResponse response) {
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									if (throwable == null) {
										for (FuelTicket ticket : results) {
											// read the GMT wall-clock time as GMT+8
											SimpleDateFormat gmtDateFormat = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											gmtDateFormat
													.setTimeZone(TimeZone
															.getTimeZone("GMT+00:00"));
											// Example: a ticketDate of 12:00 GMT is printed as "…
											// 12:00:00" and parsed back as 12:00 at GMT+8, which
											// is 04:00 GMT, an eight-hour shift earlier.
											String currentDateAndTime = gmtDateFormat
													.format(ticket.ticketDate);
											gmtDateFormat
													.setTimeZone(TimeZone
															.getTimeZone("GMT+08:00"));
											try {
												// A ParseException leaves ticketDate as it was and
												// the ticket is still stored.
												ticket.ticketDate = gmtDateFormat
														.parse(currentDateAndTime);
											} catch (ParseException e) {
											}
											ticket.uploaded = true;
											db.insertTicket(ticket);
											Log.i("downloadTickets downloaded",
													ticket.area);
										}
									}
									cb.onComplete(throwable == null, throwable);
								}
							}
						});

			}
		}
	}

	/**
	 * Stores or deletes attachments changed since the stored picture sync time and starts a file
	 * download for each live one whose owner exists locally and that has a pathGuid. cb is called
	 * once the loop has started the downloads, not when they finish.
	 */
	public void downloadPictures(final CompletionCallback cb) {
		if (client.getCurrentUser() == null) {
			cb.onComplete(false, new MobileServiceException("not logged on"));
		} else {
			final LocalDatabase db = App.getDatabase();
			if (db != null) {
				Date lastSync = db.getPictureAttachmentsLastSyncTime();
				if (lastSync == null) {
					lastSync = new Date(0L);
				}
				// The picturesince field carries the sync time; rows come with and without the
				// deleted flag, and both are handled below.
				pictureTable.where().field("picturesince").gt(lastSync)
						.execute(new TableQueryCallback<PicAttachment>() {
							@Override
							public void onCompleted(List<PicAttachment> results,
									int count, Exception throwable,
									ServiceFilterResponse response) {
								if (throwable == null) {
									final LocalDatabase db = App.getDatabase();
									if (db != null) {
										for (final PicAttachment item : results) {
											Log.i("picture item:",
													item.azureItemId);
											if (item.deleted) {
												db.deletePictureAttachment(item.guid);
											} else {
												int mainItemId = db
														.getMainItemLocalID(item);
												if (mainItemId > 0) {
													// A row with no pathGuid is neither downloaded nor
													// stored.
													if (item.pathGuid != null
															&& item.pathGuid
																	.length() > 0) {
														String picname = item.pathGuid;
														item.pathGuid = CacheKeys
																.extractKey(picname);
														item.mainItemId = mainItemId;
														new PictureDownloadTask(
																item,
																new CompletionCallback() {
																	@Override
																	public void onComplete(
																			boolean succeed,
																			Exception throwable) {
																		LocalDatabase db = App
																				.getDatabase();
																		if (db != null) {
																			if (!succeed) {
																				item.pathGuid = null;
																			}
																			item.uploaded = true;
																			db.insertPictureAttachment(item);
																		}
																	}
																}).execute(
																picname);
													}
												}
											}
										}
										cb.onComplete(true, null);
									}
								} else {
									cb.onComplete(false, throwable);
								}
							}
						});
			}
		}
	}

	/**
	 * Downloads maintenance types changed since the stored time. Every item is inserted on a
	 * background thread and success is reported whatever insertMaintainType returns.
	 */
	public void downloadMaintainTypes(final CompletionCallback cb) {
		final LocalDatabase db = App.getDatabase();
		if (db != null) {
			Date lastSync = db.getMaintainTypeLastSyncTime();
			if (lastSync == null) {
				lastSync = new Date(0L);
			}
			JsonObject parameters = new JsonObject();
			parameters.addProperty("SINCE_TIME",
					DateJsonAdapter.formatDate(lastSync));
			client.invokeApi("get_maintain_type_since", parameters,
					new ApiJsonOperationCallback() {

						@Override
						public void onCompleted(JsonElement result,
								Exception exception, ServiceFilterResponse response) {
							if (exception == null) {
								// The answer is a plain array, parsed with the client's Gson, not
								// an object with items and page_size, so there is no paging here.
								Gson gson = client.getGsonBuilder().create();
								final List<ItemEntity> list = JsonListParser
										.parseList(result, gson, ItemEntity.class);
								new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(
											Void... params) {
										for (ItemEntity item : list) {
											Log.i("maint type item:",
													item.azureItemId);
											db.insertMaintainType(item);
										}
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										cb.onComplete(true, null);
									}

								}.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[0]);

							} else {
								cb.onComplete(false, exception);
							}
						}
					});
		}
	}

	/**
	 * Uploads every pending maintain detail and fails if any failed.
	 */
	public void uploadMaintainItems(final CompletionCallback cb) {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			// The join compares against pendingItems.size(), the same value as itemCount, so the
			// count fixed here decides when cb fires.
			final List<MaintainItem> pendingItems = db.getMaintDetailToUpload();
			final AtomicInteger completed = new AtomicInteger();
			final AtomicInteger failed = new AtomicInteger();
			final int itemCount = pendingItems.size();
			CompletionCallback callback = new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					if (!succeed) {
						failed.incrementAndGet();
					}

					int done = completed.incrementAndGet();
					if (done >= pendingItems.size()) {
						if (failed.intValue() > 0) {
							if (cb != null) {
								cb.onComplete(false, new SyncException(
										"Upload failed"));
							}
						} else {
							if (cb != null) {
								cb.onComplete(true, null);
							}
						}
					}
				}

			};
			if (itemCount == 0) {
				cb.onComplete(true, null);
			} else {
				for (MaintainItem item : pendingItems) {
					uploadMaintainItem(item, callback);
				}
			}
		}
	}

	/**
	 * Same flow as uploadMaintainItems for the fuel cards the database lists for upload.
	 */
	public void uploadFuelCards(final CompletionCallback cb) {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			final List<FuelCard> pendingItems = db.getFuelCardsToUpload();
			final AtomicInteger completed = new AtomicInteger();
			final AtomicInteger failed = new AtomicInteger();
			final int itemCount = pendingItems.size();
			CompletionCallback callback = new CompletionCallback() {
				@Override
				public void onComplete(boolean succeed, Exception throwable) {
					if (!succeed) {
						failed.incrementAndGet();
					}

					int done = completed.incrementAndGet();
					if (done >= pendingItems.size()) {
						if (failed.intValue() > 0) {
							if (cb != null) {
								cb.onComplete(false, new SyncException(
										"Upload failed"));
							}
						} else {
							if (cb != null) {
								cb.onComplete(true, null);
							}
						}
					}
				}

			};
			if (itemCount == 0) {
				cb.onComplete(true, null);
			} else {
				for (FuelCard item : pendingItems) {
					uploadFuelCard(item, callback);
				}
			}
		}
	}

	/**
	 * Inserts an item not yet uploaded and saves back its Azure id and modified date; an uploaded
	 * item reports success at once.
	 */
	public void uploadMaintainItem(final MaintainItem item,
			final CompletionCallback cb) {
		if (!item.uploaded) {
			maintainItemTable.insert(item,
					new TableOperationCallback<MaintainItem>() {
						@Override
						public void onCompleted(MaintainItem result,
								Exception exception, ServiceFilterResponse response) {
							if (exception == null) {
								item.uploaded = true;
								item.azureItemId = result.azureItemId;
								item.modifiedDate = result.modifiedDate;
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									db.saveMaintainDetail(item);
									if (cb != null) {
										cb.onComplete(true, null);
									}
								}
							} else {
								if (cb != null) {
									cb.onComplete(false, exception);
								}
							}
						}

					});
		} else {
			cb.onComplete(true, null);
		}

	}

	/**
	 * Same flow as uploadMaintainItem for fuel cards, keeping azureFuelCardId; cb may be null
	 * here.
	 */
	public void uploadFuelCard(final FuelCard item,
			final CompletionCallback cb) {
		if (!item.uploaded) {
			fuelCardTable.insert(item,
					new TableOperationCallback<FuelCard>() {
						@Override
						public void onCompleted(FuelCard result,
								Exception exception, ServiceFilterResponse response) {
							if (exception == null) {
								item.uploaded = true;
								item.azureFuelCardId = result.azureFuelCardId;
								item.modifiedDate = result.modifiedDate;
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									db.saveFuelCard(item);
									if (cb != null) {
										cb.onComplete(true, null);
									}
								}
							} else {
								if (cb != null) {
									cb.onComplete(false, exception);
								}
							}
						}

					});
		} else {
			if (cb != null)
				cb.onComplete(true, null);
		}
	}

	/**
	 * Resolves the Azure id of the request's car by its guid first. With none, it reports false
	 * with a null exception, which uploadCarItems counts as a failure, so that car's item upload
	 * fails until the car has an Azure id.
	 */
	public void uploadModelRequest(final CarModelRequest request,
			final CompletionCallback cb) {

		LocalDatabase db = App.getDatabase();
		if (db != null) {
			String azureCarId = db.getAzureCarId(request.carGuid);
			if (TextUtils.isEmpty(azureCarId)) {
				if (cb != null) {
					cb.onComplete(false, null);
				}
			} else {
				request.azureCarId = azureCarId;

				if (!request.isUploaded() && !TextUtils.isEmpty(azureCarId)) {
					modelRequestTable.insert(request,
							new TableOperationCallback<CarModelRequest>() {
								@Override
								public void onCompleted(CarModelRequest item, Exception exception,
										ServiceFilterResponse response) {
									if (exception == null) {
										LocalDatabase db = App.getDatabase();
										if (db != null) {
											request.azureRequestId = item.azureRequestId;
											request.setUploaded(true);
											db.insertModelRequest(request);
											if (cb != null) {
												cb.onComplete(true, null);
											}
										}
									} else {
										// The request stays not uploaded on failure, so
										// uploadCarItems counts it again next time.
										if (cb != null) {
											cb.onComplete(false, exception);
										}
									}
								}
							});
				} else {
					if (cb != null) {
						cb.onComplete(true, null);
					}
				}
			}
		}
	}

	/**
	 * Fills device fields into the account, inserts it, and when getPicture is set uploads the
	 * profile picture to the imageUri the server returns.
	 */
	public void uploadUserAccount(final UserProfile account,
			boolean getPicture, final CompletionCallback cb) {

		TimeZone tz = TimeZone.getDefault();
		// getOffset includes daylight saving at the current moment, and integer division keeps
		// whole hours. Example: +8 hours is 28,800,000 ms, giving 8; +5:30 is 19,800,000 ms,
		// giving 5.
		int offsetInMillis = tz.getOffset((new Date()).getTime());
		account.baseUtcOffset = offsetInMillis / 3600000;
		account.osVersion = Build.VERSION.RELEASE;
		Locale locale = Locale.getDefault();
		account.countryRegion = locale.getCountry();
		if ((locale.toString().compareTo("") == 0)) {
			account.language = "";
		} else {
			account.language = "";
		}
		userAccountTable.insert(account,
				new TableOperationCallback<UserProfile>() {
					@Override
					public void onCompleted(UserProfile item, Exception exception,
							ServiceFilterResponse response) {
						if (exception == null && getPicture) {
							final String url = item.imageUri;

							// The server copy item, not the local account, is the PictureTransfer,
							// so the returned object drives the upload.
							new PictureUploadTask(item,
									new CompletionCallback() {
										@Override
										public void onComplete(boolean succeed,
												Exception throwable) {
											cb.onComplete(succeed, throwable);
										}
									}).execute(url);
						} else {
							// Without getPicture, or after a failed insert, the result is the
							// insert's own.
							cb.onComplete(exception != null ? false : true,
									exception);
						}
					}

				});
	}

	/**
	 * Calls get_top_user without a body and parses each array element into a UserProfile with the
	 * date adapter; bad elements are logged and skipped.
	 */
	public void getTopUsers(final ListCallback<UserProfile> cb) {
		final List<UserProfile> list = new ArrayList<>();

		client.invokeApi("get_top_user", new ApiJsonOperationCallback() {

			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class,
							new DateJsonAdapter());
					Gson gson = builder.create();
					for (JsonElement postItem : result
							.getAsJsonArray()) {
						try {
							UserProfile userItem = gson.fromJson(
									postItem, UserProfile.class);
							list.add(userItem);
						} catch (JsonSyntaxException e) {
							Log.e("download top users",
									"invalid json context");
						}
					}
					cb.onResult(list, list.size(), true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}

		});
	}

	/**
	 * Parses the whole answer as one UserProfile and returns it in a one-element list.
	 */
	public void getPublicUserInfo(String userAccountId,
			final ListCallback<UserProfile> cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("USER_ACCOUNT_ID", userAccountId);
		client.invokeApi("get_public_user_info", parameters, new ApiJsonOperationCallback() {

			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class,
							new DateJsonAdapter());
					UserProfile profile = builder.create().fromJson(result,
							UserProfile.class);
					List<UserProfile> resultList = new ArrayList<>();
					resultList.add(profile);
					cb.onResult(resultList, 1, true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}
		});
	}

	/**
	 * Queries the User_Account table with no filter and returns the rows the server sends, with
	 * count set to the list size.
	 */
	public void downloadUserAccounts(final ListCallback<UserProfile> cb) {
		userAccountTable.execute(new TableQueryCallback<UserProfile>() {
			@Override
			public void onCompleted(List<UserProfile> results, int count,
					Exception throwable, ServiceFilterResponse response) {
				if (throwable == null) {
					cb.onResult(results, results.size(), true, null);
				} else {
					cb.onResult(null, 0, false, throwable);
				}
			}
		});
	}

	/**
	 * Stores insurance companies changed after the stored time, ascending by MODIFIED_DATE, with
	 * no Deleted term; failures are silent.
	 */
	public void downloadInsuranceCompanies() {
		LocalDatabase db = App.getDatabase();
		if (db != null) {
			Date lastSync = db.getInsuranceCompanyLastSyncTime();
			if (lastSync == null) {
				lastSync = new Date(0L);
			}
			insuranceTable.where().field("MODIFIED_DATE")
					.gt(lastSync).orderBy("MODIFIED_DATE", QueryOrder.Ascending)
					.execute(new TableQueryCallback<InsuranceCompany>() {

						@Override
						public void onCompleted(List<InsuranceCompany> results,
								int count, Exception throwable,
								ServiceFilterResponse response) {
							if (throwable == null) {
								LocalDatabase db = App.getDatabase();
								if (db != null) {
									for (InsuranceCompany item : results) {
										Log.i("insurance company id:",
												Integer.toString(item.insuranceCompanyId));
										db.insertInsuranceCompany(item);
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Inserts into the question comment table; uploadAnswerComment sends the same class to the
	 * answer comment table.
	 */
	public void uploadQuestionComment(PostComment comment,
			final CompletionCallback cb) {
		questionCommentTable.insert(comment,
				new TableOperationCallback<PostComment>() {
					@Override
					public void onCompleted(PostComment item, Exception exception,
							ServiceFilterResponse response) {
						cb.onComplete(exception == null, exception);
					}
				});
	}

	/**
	 * Inserts the question; when the server keeps it and downloadPic is set, uploads the linked
	 * car picture (result only logged) and then the content picture to the URLs the server
	 * returns. On content success the draft is deleted; on failure the question is marked deleted
	 * and inserted again, and cb gets the failure.
	 */
	public void uploadQuestion(final Question question,
			final boolean downloadPic, final CompletionCallback cb) {
		if (question.contentUri == null) {
			// only upload question with content.
			cb.onComplete(true, null);
			return;
		}
		question.contentUploadFailed = false;

		questionTable.insert(question,
				new TableOperationCallback<Question>() {
					@Override
					public void onCompleted(final Question item,
							Exception exception, ServiceFilterResponse response) {
						if (exception == null) {
							if (!item.deleted && downloadPic) {
								final String url = item.contentUri;
								final String carPic = item.carGuid;
								// Local fields keep CacheKeys.extractKey of the server URLs while
								// the full URLs drive the uploads.
								question.contentUri = CacheKeys.extractKey(url);
								question.azureItemId = item.azureItemId;
								question.modifiedDate = item.modifiedDate;

								if (carPic != null) {
									question.carGuid = CacheKeys.extractKey(carPic);

									new PictureUploadTask(question,
											new CompletionCallback() {
												@Override
												public void onComplete(
														boolean succeed,
														Exception throwable) {
													if (throwable != null) {
														Log.i("Fail to upload question linked car picture",
																throwable.getMessage());
													}
												}
											}).execute(carPic);

								}

								new PictureUploadTask(question,
										new CompletionCallback() {
											@Override
											public void onComplete(boolean succeed,
													Exception throwable) {
												if (succeed) {
													question.deleteDraft();
												} else {
													question.deleted = true;
													// The second insert passes a null callback, so its
													// outcome is not observed.
													questionTable.insert(question, null);
												}
												cb.onComplete(succeed, throwable);
											}
										}).execute(url);
							} else {
								// Deleted on the server, or no picture wanted: server values are
								// copied, the draft deleted and success reported.
								question.azureItemId = item.azureItemId;
								question.contentUri = CacheKeys.extractKey(item.contentUri);
								question.carGuid = CacheKeys.extractKey(item.carGuid);
								question.modifiedDate = item.modifiedDate;
								question.deleteDraft();
								cb.onComplete(true, null);
							}
						} else {
							cb.onComplete(false, exception);
						}
					}
				});
	}

	/**
	 * Same flow as uploadQuestion for answers, without a car picture; uploadFailed is cleared
	 * before the insert.
	 */
	public void uploadAnswer(final Answer answer, final boolean getPicture,
			final CompletionCallback cb) {
		if (answer.answerContentUri == null) {
			cb.onComplete(true, null);
			return;
		}
		answer.uploadFailed = false;

		answerTable.insert(answer,
				new TableOperationCallback<Answer>() {
					@Override
					public void onCompleted(final Answer item,
							Exception exception, ServiceFilterResponse response) {
						if (exception == null) {
							if (!item.deleted && getPicture) {
								final String url = item.answerContentUri;
								answer.answerContentUri = CacheKeys.extractKey(url);
								answer.azureItemId = item.azureItemId;
								answer.modifiedDate = item.modifiedDate;
								new PictureUploadTask(answer,
										new CompletionCallback() {
											@Override
											public void onComplete(boolean succeed,
													Exception throwable) {
												if (succeed) {
													answer.deleteDraft();
												} else {
													answer.deleted = true;
													answerTable.insert(answer, null);
												}
												cb.onComplete(succeed, throwable);
											}
										}).execute(url);
							} else {
								answer.azureItemId = item.azureItemId;
								answer.answerContentUri = CacheKeys.extractKey(item.answerContentUri);
								answer.modifiedDate = item.modifiedDate;
								answer.deleteDraft();
								cb.onComplete(true, null);
							}
						} else {
							cb.onComplete(false, exception);
						}
					}
				});
	}

	/**
	 * Inserts into the answer comment table and reports only whether an exception occurred.
	 */
	public void uploadAnswerComment(PostComment comment,
			final CompletionCallback cb) {
		answerCommentTable.insert(comment,
				new TableOperationCallback<PostComment>() {
					@Override
					public void onCompleted(PostComment item, Exception exception,
							ServiceFilterResponse response) {
						cb.onComplete(exception == null, exception);
					}
				});
	}

	/**
	 * Searches models by name, always page 1; count is passed as 1 whatever the number of matches,
	 * and malformed elements are skipped.
	 */
	public void searchCarModels(String modelname,
			final ListCallback<CarModelInfo> cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("SEARCH_TEXT", modelname);
		parameters.addProperty("PAGE_NUMBER", 1);
		client.invokeApi("search_car_model", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Date.class,
							new DateJsonAdapter());
					Gson gson = builder.create();
					Iterator<JsonElement> iterator = result.getAsJsonArray()
							.iterator();
					List<CarModelInfo> resultList = new ArrayList<>();
					while (iterator.hasNext()) {
						JsonElement elem = iterator.next();
						try {
							CarModelInfo modelItem = gson.fromJson(
									elem, CarModelInfo.class);
							resultList.add(modelItem);
						} catch (JsonSyntaxException e) {
							Log.e("download search model",
									"invalid json context");
						}
					}
					cb.onResult(resultList, 1, true, null);
				} else {
					cb.onResult(null, 0, false, exception);
				}
			}

		});
	}

	public void addListener(SyncListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SyncListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Rebuilds the client's current user from the encrypted preferences and returns the user id,
	 * or null when a stored value is missing or the region differs from what saveCredentials
	 * writes.
	 */
	public String restoreSession() {
		// Every read uses a fresh EncryptedPreferences instance, so it sees what saveCredentials
		// committed.
		SharedPreferences prefs = new EncryptedPreferences();
		String userId = prefs.getString("userid", null);
		String token = prefs.getString("token", null);
		String region = prefs.getString("service_region", null);

		if (userId != null && token != null && region != null
				&& region.compareTo("") == 0) {
			MobileServiceUser account = new MobileServiceUser(userId);
			account.setAuthenticationToken(token);
			client.setCurrentUser(account);
		} else {
			userId = null;
		}
		return userId;
	}

	/**
	 * True once restoreSession or a successful login call has set a user, until logout.
	 */
	public boolean isLoggedOn() {
		return client.getCurrentUser() != null;
	}

	/**
	 * Clears only the in-memory user; the saved credentials remain, so restoreSession can sign in
	 * again.
	 */
	public void logout() {
		client.setCurrentUser((MobileServiceUser) null);
	}

	/**
	 * commit writes synchronously, and the region value written here is the one restoreSession
	 * requires, so credentials saved here pass its check.
	 */
	public void saveCredentials(String userId, String token) {
		EncryptedPreferences prefs = new EncryptedPreferences();
		prefs.edit().putString("userid", userId).putString("token", token)
				.putString("service_region", "").commit();
	}

	/**
	 * Sends CreateUser (code 1) to handleuserauthentication, adding the account as email when
	 * countryCN is true and as mobile otherwise. An answer with a userid and token sets the
	 * session and saves the credentials; an empty one reports failure with a null exception.
	 */
	public void createUserViaMobile(String account, boolean countryCN,
			String password, final TextResultCallback cb) {

		JsonObject parameters = new JsonObject();
		parameters.addProperty("operation",
				AuthOperation.CreateUser.getCode());
		if (countryCN) {
			parameters.addProperty("email", account);
		} else {
			parameters.addProperty("mobile", account);
		}
		parameters.addProperty("password", password);
		client.invokeApi("handleuserauthentication", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					JsonObject resultObject = result.getAsJsonObject();
					String userId = resultObject.get("userid").getAsString();
					String token = resultObject.get("token").getAsString();
					// Both values must be non-empty before the session is replaced.
					if (userId.isEmpty() || token.isEmpty()) {
						cb.onTextResult(false, null, exception);
					} else {
						MobileServiceUser item = new MobileServiceUser(
								userId);
						item.setAuthenticationToken(token);
						client.setCurrentUser(item);
						saveCredentials(userId, token);
						cb.onTextResult(true, userId, null);
					}
				} else {
					cb.onTextResult(false, null, exception);
				}
			}
		});

	}

	/**
	 * Same exchange as createUserViaMobile with the Logon code 0, setting and saving the session
	 * on success.
	 */
	public void PasswordLogin(String account, boolean countryCN,
			String password, final TextResultCallback cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("operation", AuthOperation.Logon.getCode());
		if (countryCN) {
			parameters.addProperty("email", account);
		} else {
			parameters.addProperty("mobile", account);
		}
		parameters.addProperty("password", password);
		client.invokeApi("handleuserauthentication", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					JsonObject resultObject = result.getAsJsonObject();
					String userId = resultObject.get("userid").getAsString();
					String token = resultObject.get("token").getAsString();
					if (userId.isEmpty() || token.isEmpty()) {
						cb.onTextResult(false, null, exception);
					} else {
						MobileServiceUser item = new MobileServiceUser(
								userId);
						item.setAuthenticationToken(token);
						client.setCurrentUser(item);
						saveCredentials(userId, token);
						cb.onTextResult(true, userId, null);
					}
				} else {
					cb.onTextResult(false, null, exception);
				}
			}
		});
	}

	/**
	 * Needs a current user, whose id is dereferenced before the call; the returned userid and
	 * token replace the session and the saved credentials.
	 */
	public void ChangePassword(String oldPassword, String newPassword,
			final TextResultCallback cb) {
		String userId = CacheKeys.extractKey(client.getCurrentUser().getUserId());
		JsonObject parameters = new JsonObject();
		parameters.addProperty("operation",
				AuthOperation.ChangePassword.getCode());
		parameters.addProperty("userid", userId);
		parameters.addProperty("password", oldPassword);
		parameters.addProperty("newpassword", newPassword);
		client.invokeApi("handleuserauthentication", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					JsonObject resultObject = result.getAsJsonObject();
					String userId = resultObject.get("userid").getAsString();
					String token = resultObject.get("token").getAsString();
					if (userId.isEmpty() || token.isEmpty()) {
						cb.onTextResult(false, null, exception);
					} else {
						MobileServiceUser item = new MobileServiceUser(
								userId);
						item.setAuthenticationToken(token);
						client.setCurrentUser(item);
						saveCredentials(userId, token);
						cb.onTextResult(true, userId, null);
					}
				} else {
					cb.onTextResult(false, null, exception);
				}
			}
		});
	}

	/**
	 * Sends SendAuthCode (code 3) with the account only; the answer body is not read, and cb may
	 * be null.
	 */
	public void sendAuthCode(String account, boolean countryCN,
			final TextResultCallback cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("operation",
				AuthOperation.SendAuthCode.getCode());
		if (countryCN) {
			parameters.addProperty("email", account);
		} else {
			parameters.addProperty("mobile", account);
		}
		client.invokeApi("handleuserauthentication", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					if (cb != null) {
						cb.onTextResult(true, null, null);
					}
				} else {
					if (cb != null) {
						cb.onTextResult(false, null, exception);
					}
				}
			}
		});
	}

	/**
	 * Sends ChangePassWithAuthCode (code 4) with the account, code and new password; a returned
	 * userid and token set and save the session as PasswordLogin does.
	 */
	public void changePasswordWithAuthCode(String account, boolean countryCN,
			String authcode, String password, final TextResultCallback cb) {
		JsonObject parameters = new JsonObject();
		parameters.addProperty("operation",
				AuthOperation.ChangePassWithAuthCode.getCode());
		if (countryCN) {
			parameters.addProperty("email", account);
		} else {
			parameters.addProperty("mobile", account);
		}
		parameters.addProperty("authcode", authcode);
		parameters.addProperty("newpassword", password);
		client.invokeApi("handleuserauthentication", parameters, new ApiJsonOperationCallback() {
			@Override
			public void onCompleted(JsonElement result, Exception exception,
					ServiceFilterResponse response) {
				if (exception == null) {
					JsonObject resultObject = result.getAsJsonObject();
					String userId = resultObject.get("userid").getAsString();
					String token = resultObject.get("token").getAsString();
					if (userId.isEmpty() || token.isEmpty()) {
						cb.onTextResult(false, null, exception);
					} else {
						MobileServiceUser item = new MobileServiceUser(
								userId);
						item.setAuthenticationToken(token);
						client.setCurrentUser(item);
						saveCredentials(userId, token);
						cb.onTextResult(true, userId, null);
					}
				} else {
					cb.onTextResult(false, null, exception);
				}
			}
		});
	}

}
