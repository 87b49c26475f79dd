/*
 * Shows a form of six drop-down choices and a monthly income field, filled from the customer held
 * in AppState, and posts the chosen values to the server when the save button is pressed.
 * onCreateView inflates or reuses the root view, then bindViews finds the widgets and
 * setupSpinners fills each spinner and preselects the stored index. Each spinner listener writes
 * the chosen position both to a field of this fragment and into the shared customer. onClick
 * checks the customer field by field and stops at the first unset choice with a toast. Only when
 * every check passes does it call saveInfo, whose success response replaces the AppState customer
 * and its cached JSON.
 */
package com.system.xm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.qmqb.R;
import com.system.qmqb.cache.CacheMode;
import com.system.xm.callback.ProgressCallback;
import com.system.qmqb.http.client.HttpClient;
import com.system.qmqb.http.model.RequestParams;
import com.system.qmqb.http.request.PostRequest;
import com.system.xm.model.AppState;
import com.system.xm.model.CustomerDTO2;
import com.system.qmqb.util.CacheUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份信息页
 * 
 */
public class IdentityInfoFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Kept across onCreateView calls so the same inflated tree is reattached instead of being
	 * inflated again.
	 */
	View rootView;
	private Spinner jobSpinner;
	private Spinner incomeTypeSpinner;
	private Spinner companyTypeSpinner;
	private Spinner workTimeSpinner;
	private Spinner providentSpinner;
	private Spinner socialSpinner;
	private EditText incomeInput;
	private Button saveButton;

	/**
	 * Position indexes into the matching item arrays below, sent as the request values by
	 * saveInfo; 0 is the "请选择" placeholder, which onClick treats as not chosen.
	 */
	long profession;
	long incomeType;
	long companyType;
	long workTime;
	long sixProvident;
	long sixSocial;

	/**
	 * Index 0 of each array is the placeholder, and the stored customer values are used directly
	 * as indexes, so a stored profession of 3 selects "企业主".
	 */
	String[] professionItems = new String[] { "请选择", "上班族", "个体户", "企业主",
			"自由职业", "学生" };
	String[] incomeTypeItems = new String[] { "请选择", "银行代发", "转账工资",
			"现金发放" };
	String[] companyTypeItems = new String[] { "请选择", "普通企业", "国企", "世界500强",
			"上市企业", "其他" };
	String[] workTimeItems = new String[] { "请选择", "未满3月", "3-5月", "6-12月",
			"1-3年", "4-7年", "7年以上" };
	/**
	 * Shared by the provident and social spinners, so position 1 is "是" and position 2 is "否" for
	 * both.
	 */
	String[] yesNoItems = new String[] { "请选择", "是", "否" };

	/**
	 * Must run after bindViews, because it uses the spinner and input fields, and needs
	 * AppState.getCustomer() to be non-null. Each of the six blocks builds an adapter, preselects
	 * the stored value and then installs a listener.
	 */
	private void setupSpinners() {
		ArrayAdapter<String> jobAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				professionItems);
		jobAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jobSpinner.setAdapter(jobAdapter);
		// The stored long is cast to int and used as the position, so the customer's saved choice
		// is shown when the page opens.
		jobSpinner.setSelection((int) AppState.getCustomer().getProfession(),
				true);
		jobSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Both copies are kept in step: onClick validates the customer's value, while
				// saveInfo sends this field.
				profession = position;
				AppState.getCustomer().setProfession(profession);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ArrayAdapter<String> incomeTypeAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, incomeTypeItems);
		incomeTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		incomeTypeSpinner.setAdapter(incomeTypeAdapter);
		incomeTypeSpinner.setSelection((int) AppState.getCustomer()
				.getIncomeType(), true);
		incomeTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						incomeType = position;
						AppState.getCustomer().setIncomeType(incomeType);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		ArrayAdapter<String> companyTypeAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, companyTypeItems);
		companyTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		companyTypeSpinner.setAdapter(companyTypeAdapter);
		companyTypeSpinner.setSelection((int) AppState.getCustomer()
				.getCompanyType(), true);
		companyTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						companyType = position;
						AppState.getCustomer().setCompanyType(companyType);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		ArrayAdapter<String> workTimeAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, workTimeItems);
		workTimeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		workTimeSpinner.setAdapter(workTimeAdapter);
		workTimeSpinner.setSelection((int) AppState.getCustomer().getWorkTime(),
				true);
		workTimeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						workTime = position;
						AppState.getCustomer().setWorkTime(workTime);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		ArrayAdapter<String> providentAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				yesNoItems);
		providentAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		providentSpinner.setAdapter(providentAdapter);
		providentSpinner.setSelection((int) AppState.getCustomer()
				.getSixProvident(), true);
		providentSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						sixProvident = position;
						AppState.getCustomer().setSixProvident(sixProvident);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		ArrayAdapter<String> socialAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				yesNoItems);
		socialAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		socialSpinner.setAdapter(socialAdapter);
		socialSpinner.setSelection(
				(int) AppState.getCustomer().getSixsocial(), true);
		socialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				sixSocial = position;
				AppState.getCustomer().setSixsocial(sixSocial);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The income text is restored from the customer; onClick writes it back before validating.
		incomeInput.setText(AppState.getCustomer().getIncome());
	}

	/**
	 * Looks up every widget in the given root; it runs on each onCreateView, so the fields always
	 * point at the current tree.
	 */
	private void bindViews(View rootView) {
		jobSpinner = (Spinner) rootView.findViewById(R.id.spinner_job);
		incomeTypeSpinner = (Spinner) rootView.findViewById(R.id.spinner_sr);
		companyTypeSpinner = (Spinner) rootView.findViewById(R.id.spinner_gs);
		workTimeSpinner = (Spinner) rootView.findViewById(R.id.spinner_gzsj);
		providentSpinner = (Spinner) rootView.findViewById(R.id.spinner_gjj);
		socialSpinner = (Spinner) rootView.findViewById(R.id.spinner_sb);
		incomeInput = (EditText) rootView.findViewById(R.id.et_sr);
		saveButton = (Button) rootView.findViewById(R.id.btn_save);
		// Routes the save tap to this fragment's onClick.
		saveButton.setOnClickListener(this);
	}

	/**
	 * Builds the form from the six fields plus the income text. Each long is turned into a string
	 * by concatenation, so a profession of 2 is sent as "2".
	 */
	private void saveInfo(String income) {
		RequestParams param = new RequestParams();
		param.put("profession", "" + profession);
		param.put("incomeType", "" + incomeType);
		param.put("income", income);
		param.put("companyType", "" + companyType);
		param.put("workTime", "" + workTime);
		param.put("sixProvident", "" + sixProvident);
		param.put("sixSocial", "" + sixSocial);
		// Captured once so that the response callback uses the same Activity for its toasts and
		// for the cache write.
		final Activity activity = getActivity();
		PostRequest postRequest = HttpClient.post(
				"https://api.app.example/api/customer/edit").tag(this)
				.params(param)
				.cacheMode(CacheMode.NO_CACHE);
		// NO_CACHE makes every save reach the server. onCacheResponse is therefore left empty.
		postRequest.execute(new ProgressCallback<String>(activity, String.class, null) {
					@Override
					public void onCacheResponse(boolean isFromCache,
							String cacheContent, Request request,
							Response response) {

					}

					@Override
					public void onFinish(boolean isFromCache, String t, Call call,
							Response response, Exception error) {
						super.onFinish(isFromCache, t, call, response, error);
					}

					@Override
					public void onResponse(boolean isFromCache,
							String result, Request request,
							Response response) {
						// The body must be JSON with an int statusCode. For 200 the "data" member
						// holds the customer object; otherwise "message" is shown. Any
						// JSONException, such as a missing member or a non-JSON body, is only
						// printed, so no toast appears.
						try {
							JSONObject obj = new JSONObject(result);
							int statusCode = obj.getInt("statusCode");
							String jsonStr = "";
							TypeToken<CustomerDTO2> tt = null;
							CustomerDTO2 customer;
							Gson gson = new Gson();
							if (statusCode == 200) {
								jsonStr = obj.getString("data");
								tt = new TypeToken<CustomerDTO2>() {
								};
								// Gson reads the "data" text into a CustomerDTO2 through the
								// TypeToken's type.
								customer = gson.fromJson(jsonStr, tt.getType());
								// From here on getCustomer returns the server's copy, so later
								// spinner changes write into this new object.
								AppState.setCustomer(customer);

								// The same object is also stored as JSON through CacheUtils, under
								// the "custormer" name and key.
								CacheUtils.putString(activity,
										"custormer",
										"custormer",
										gson.toJson(customer));

								Toast.makeText(activity, "保存成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity,
										obj.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Only the save button is handled; any other id falls through to the default case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// The trimmed text is written into the customer first, so the income check below reads
			// what was just typed.
			String income = incomeInput.getText().toString().trim();
			AppState.getCustomer().setIncome(income);

			// The checks are nested in a fixed order: profession, income type, income, company
			// type, work time, provident and social. The first one that fails shows its toast, and
			// no request is made. Each check reads the customer, not the fragment field.
			if (AppState.getCustomer().getProfession() == 0) {
				Toast.makeText(getActivity(), "请选择职业身份", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A field still at 0, for example when its spinner has not fired in this view, is
				// copied from the customer. With a stored profession of 2, the field becomes 2, so
				// saveInfo sends 2 rather than 0.
				if (profession == 0) {
					profession = AppState.getCustomer().getProfession();
				}
				if (AppState.getCustomer().getIncomeType() == 0) {
					Toast.makeText(getActivity(), "请选择收入形式",
							Toast.LENGTH_SHORT).show();
				} else {
					if (incomeType == 0) {
						incomeType = AppState.getCustomer()
								.getIncomeType();
					}
					// Whitespace-only input counts as missing, because it was trimmed to "" above.
					if (AppState.getCustomer().getIncome() == null
							|| AppState.getCustomer().getIncome().isEmpty()) {
						Toast.makeText(getActivity(), "请填写月收入",
								Toast.LENGTH_SHORT).show();
					} else {
						if (income == null) {
							income = AppState.getCustomer().getIncome();
						}
						if (AppState.getCustomer().getCompanyType() == 0) {
							Toast.makeText(getActivity(), "请选择公司类型",
									Toast.LENGTH_SHORT).show();
						} else {
							if (companyType == 0) {
								companyType = AppState.getCustomer()
										.getCompanyType();
							}
							if (AppState.getCustomer().getWorkTime() == 0) {
								Toast.makeText(getActivity(), "请选择当前公司工作时间",
										Toast.LENGTH_SHORT).show();
							} else {
								if (workTime == 0) {
									workTime = AppState.getCustomer()
											.getWorkTime();
								}
								if (AppState.getCustomer().getSixProvident() == 0) {
									Toast.makeText(getActivity(), "请选择公积金情况",
											Toast.LENGTH_SHORT).show();
								} else {
									if (sixProvident == 0) {
										sixProvident = AppState
												.getCustomer()
												.getSixProvident();
									}
									if (AppState.getCustomer().getSixsocial() == 0) {
										Toast.makeText(getActivity(), "请选择社保情况",
												Toast.LENGTH_SHORT).show();
									} else {
										if (sixSocial == 0) {
											sixSocial = AppState
													.getCustomer()
													.getSixsocial();
										}
										// Reached only after all six checks pass.
										saveInfo(income);
									}
								}
							}
						}
					}
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Reuses one root view for the whole life of the fragment instance and rebinds it each time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only on the first call. On later calls the kept view is removed from its old
		// parent, because a view with a parent cannot be added to the new container.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_info, container, false);
		} else {
			ViewParent parent = rootView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(rootView);
			}
		}

		// Runs every time, so the spinners re-read the current customer whenever the page is shown
		// again.
		bindViews(rootView);
		setupSpinners();

		return rootView;
	}
}
