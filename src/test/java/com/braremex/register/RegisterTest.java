/*
 * Drives account creation and password recovery through the real screens, starting each time from
 * the launcher and checking the outcome in shared preferences, toasts, the codes the local server
 * issued and a fresh login against that server. toRegister and toFindPwd walk from launch to the
 * screen under test. registerByEmail fills the register screen's first step and hands off to
 * finishProfileAndPassword for steps two and three, which end on the main screen. Clicks whose
 * answer comes back later go through clickForCode, clickForToast, waitForVisible or waitForText,
 * which poll instead of reading once. Tests that need an existing account log off first, so that
 * the launcher again offers login or register.
 */
package com.braremex.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.braremex.AppTestCase;
import com.braremex.bean.RspLoginUserEntity;
import com.braremex.touchfitapp.AZlistviewActivity;
import com.braremex.touchfitapp.FindPwdBackActivity;
import com.braremex.touchfitapp.HasObandActivity;
import com.braremex.touchfitapp.LoginActivity;
import com.braremex.touchfitapp.LoginOrRegisterActivity;
import com.braremex.touchfitapp.MainActivity;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.RegisterActivity;
import com.braremex.touchfitapp.ResetPwdActivity;
import com.braremex.utils.SharedPreferenceUtils;

import cn.smssdk.SMSSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class RegisterTest extends AppTestCase {
	private static final String EMAIL = "ann@example.com";
	private static final String MOBILE = "13800138000";
	/**
	 * Typed at registration and used again for the server login checks, so both uses follow this
	 * one value.
	 */
	private static final String PWD = "secret1";

	@Test
	public void registerByEmailLogsInToMainAndAccountCanLogIn() throws Exception {
		// registerByEmail walks all three register steps and returns the main screen the app lands
		// on.
		Activity main = registerByEmail(EMAIL);
		// After registering, the app keeps the address it signed up with under currentaccount.
		assertEquals(EMAIL, SharedPreferenceUtils.getValueByKey(main, "currentaccount"));
		// A separate login against the server shows that the account and password were stored
		// there, not only in the app.
		RspLoginUserEntity login = loginOnServer(EMAIL, PWD);
		assertEquals("ok", login.getCode());
		assertEquals("Ann", login.getResult().getUserName());
		assertEquals("21-25", login.getResult().getAgeRange());
		// typed as 5.6 ft and 130 lb, as the hints ask on an English phone
		assertEquals("170.69", login.getResult().getHeight());
		// 5.6 ft × 30.48 = 170.688 cm, which reads back as 170.69 above; 130 lb × 0.45359 ≈ 58.967
		// kg, which reads back as 58.97 here.
		assertEquals("58.97", login.getResult().getWeight());
		// The user id kept in preferences must be the id the server assigned.
		assertEquals(login.getResult().getId(), SharedPreferenceUtils.getValueByKey(main, "currentuserid"));
	}

	@Test
	public void registerByPhoneWithCountryAndSmsCodeLogsIn() throws Exception {
		Activity reg = toRegister();
		// The country must be picked before the number is typed; pickChina also checks that the
		// field then shows +86.
		pickChina(reg, R.id.register_lin_select_country, R.id.registerone_et_area_code);
		type(reg, R.id.registerone_phoneedit, MOBILE);
		// Requests the SMS code for the typed number.
		click(reg, R.id.registerone_verifytxt);
		// the SMS with the code fills the field
		waitForText(reg, R.id.registerone_verifycodeedit);
		click(reg, R.id.registerbtnview_nextbtn);
		// Step two is waited for rather than asserted at once, since the result of checking the
		// code arrives after the click.
		waitForVisible(reg, R.id.registertwolay);
		Activity main = finishProfileAndPassword(reg);
		// For a phone sign-up the number itself becomes currentaccount.
		assertEquals(MOBILE, SharedPreferenceUtils.getValueByKey(main, "currentaccount"));
		assertEquals("ok", loginOnServer(MOBILE, PWD).getCode());
	}

	@Test
	public void emailOrPhoneWithAccountIsRefused() throws Exception {
		// The phone account is created directly on the server, while the email account goes
		// through the app, so both kinds of existing account are covered.
		createAccount(MOBILE, PWD, "Bob");
		registerByEmail(EMAIL);
		// Leaves the logged-in state so that the launcher offers register again.
		logOffAfterDemo();
		Activity reg = toRegister();
		type(reg, R.id.registerone_emailedit, EMAIL);
		// The verify-code button answers an email that is already taken with a toast.
		assertEquals(reg.getString(R.string.emailalreadyexiststxt), clickForToast(reg, R.id.registerone_verifytxt));
		// The email field is emptied so that the next request is judged by the phone number alone.
		type(reg, R.id.registerone_emailedit, "");
		pickChina(reg, R.id.register_lin_select_country, R.id.registerone_et_area_code);
		type(reg, R.id.registerone_phoneedit, MOBILE);
		// The same refusal, for a phone number that is already registered.
		assertEquals(reg.getString(R.string.accounthasbeenregisteredtxt), clickForToast(reg, R.id.registerone_verifytxt));
	}

	@Test
	public void wrongCodeIsRefusedAndStaysOnStepOne() throws Exception {
		Activity reg = toRegister();
		type(reg, R.id.registerone_emailedit, EMAIL);
		// The code really issued for the address is needed only to choose a different one below.
		String code = clickForCode(reg, R.id.registerone_verifytxt, EMAIL);
		// Any six digits other than the issued code: 111111 when the issued one happens to be
		// 000000, otherwise 000000.
		type(reg, R.id.registerone_verifycodeedit, code.equals("000000") ? "111111" : "000000");
		assertEquals(reg.getString(R.string.verifycodenotrighttxt), clickForToast(reg, R.id.registerbtnview_nextbtn));
		// A refused code keeps step one shown and step two hidden.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.registeronelay).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.registertwolay).getVisibility());
	}

	@Test
	public void forgottenPasswordByEmail() throws Exception {
		registerByEmail(EMAIL);
		// Logging off is what makes the login path, with its forgotten-password link, reachable
		// again.
		logOffAfterDemo();
		Activity find = toFindPwd();
		type(find, R.id.findpwd_emailedit, EMAIL);
		// no code yet: a toast, and the screen is not left behind a loading dialog
		assertEquals(find.getString(R.string.inputverifycodetxt), clickForToast(find, R.id.findbackpwd_nextbtn));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String code = clickForCode(find, R.id.findpwd_verifytxt, EMAIL);
		type(find, R.id.findpwd_verifycodeedit, code);
		// The code-sent toast is awaited so that Next is pressed only after the send has been
		// answered.
		waitForToast(R.string.verifycodesendtoemailtxt);
		click(find, R.id.findbackpwd_nextbtn);
		// The reset screen must receive exactly the code the server issued for the address.
		resetAndCheckLogin(EMAIL, code);
	}

	@Test
	public void forgottenPasswordByPhone() throws Exception {
		// This account exists only on the server; the app never registered it.
		createAccount(MOBILE, PWD, "Bob");
		Activity find = toFindPwd();
		pickChina(find, R.id.findpwd_lin_select_country, R.id.findpwd_et_area_code);
		type(find, R.id.findpwd_phoneedit, MOBILE);
		click(find, R.id.findpwd_verifytxt);
		// As in the register test, the code arrives by SMS and fills the field itself.
		waitForText(find, R.id.findpwd_verifycodeedit);
		click(find, R.id.findbackpwd_nextbtn);
		// The code is read back from the field, since it came by SMS and not from the server's
		// record for an address.
		resetAndCheckLogin(MOBILE, text(find, R.id.findpwd_verifycodeedit));
	}

	@Test
	public void closedPasswordScreenTakesNoPartInLaterSmsCodes() throws Exception {
		Activity find = toFindPwd();
		pickChina(find, R.id.findpwd_lin_select_country, R.id.findpwd_et_area_code);
		type(find, R.id.findpwd_phoneedit, "13900139000");
		click(find, R.id.findbackpwd_backbtn);
		// The screen is closed and destroyed with a number typed but no code requested for it.
		destroy(find);
		Activity reg = toRegister();
		pickChina(reg, R.id.register_lin_select_country, R.id.registerone_et_area_code);
		type(reg, R.id.registerone_phoneedit, MOBILE);
		click(reg, R.id.registerone_verifytxt);
		waitForText(reg, R.id.registerone_verifycodeedit);
		// Although a code request for another number ran afterwards, no code may exist for the
		// number left on the closed screen.
		assertNull(SMSSDK.getIssuedCode("86", "13900139000"));
	}

	/** New password on the reset screen, back to login: the old one fails, the new one logs in. */
	private void resetAndCheckLogin(String account, String code) throws Exception {
		Activity reset = next(ResetPwdActivity.class);
		// The reset screen gets the code under the extra named vaildCode.
		assertEquals(code, reset.getIntent().getStringExtra("vaildCode"));
		type(reset, R.id.resetpwd_pwdedit, "newpass2");
		type(reset, R.id.resetpwd_pwdaginedit, "newpass2");
		click(reset, R.id.resetpwd_okbtn);
		Activity login = next(LoginActivity.class);
		// The success toast is read only after the login screen has opened.
		assertEquals(reset.getString(R.string.resetpwdsuccesstxt), ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginaccountedit, account);
		type(login, R.id.loginpwdedit, PWD);
		// The old password must now be refused with the wrong-account-or-password toast.
		assertEquals(login.getString(R.string.accountorpwdwrongtxt), clickForToast(login, R.id.loginokbtn));
		type(login, R.id.loginpwdedit, "newpass2");
		click(login, R.id.loginokbtn);
		next(MainActivity.class);
	}

	private Activity registerByEmail(String email) throws Exception {
		Activity reg = toRegister();
		type(reg, R.id.registerone_emailedit, email);
		// The code typed is the one the server issued for this address after the click.
		type(reg, R.id.registerone_verifycodeedit, clickForCode(reg, R.id.registerone_verifytxt, email));
		click(reg, R.id.registerbtnview_nextbtn);
		waitForVisible(reg, R.id.registertwolay);
		return finishProfileAndPassword(reg);
	}

	/** Step two (name, age from the popup, height, weight, sex), step three (password twice), start. */
	private Activity finishProfileAndPassword(Activity reg) throws Exception {
		// a nick of one letter is refused
		type(reg, R.id.registertwo_nameedit, "A");
		click(reg, R.id.registerbtnview_nextbtn);
		// The refusal comes as a toast, and the screen stays on step two.
		assertEquals(reg.getString(R.string.nickverifytxt), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registertwo_nameedit, "Ann");
		click(reg, R.id.registertwo_agetxt);
		// The age row opens a popup list; item 4 is the range that the email test later reads back
		// as 21-25.
		ListView ages = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.agepopulistview);
		shadowOf(ages).performItemClick(4);
		// With no unit chosen, the hints ask for feet and pounds, so the values typed below are in
		// those units.
		assertEquals("Height (ft)", ((EditText) reg.findViewById(R.id.register_two_et_height)).getHint().toString());
		assertEquals("Weight (lb)", ((EditText) reg.findViewById(R.id.register_two_et_weight)).getHint().toString());
		type(reg, R.id.register_two_et_height, "5.6");
		type(reg, R.id.register_two_et_weight, "130");
		// Picks the female sex before moving on.
		click(reg, R.id.registertwo_girlimg);
		click(reg, R.id.registerbtnview_nextbtn);
		// Step three shows right after the click, with no waiting, unlike the move from step one
		// to step two.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.registerthreelay).getVisibility());
		type(reg, R.id.registerthree_pwdedit, PWD);
		type(reg, R.id.registerthree_pwdaginedit, PWD);
		// OK completes the sign-up, and the app opens the main screen.
		click(reg, R.id.registerbtnview_okbtn);
		return next(MainActivity.class);
	}

	private Activity toRegister() throws Exception {
		// Launcher, then the has-band screen, then the login-or-register choice, then the register
		// screen; each click is made on the screen the previous step opened.
		launch();
		click(next(HasObandActivity.class), R.id.hasobandlay);
		click(next(LoginOrRegisterActivity.class), R.id.toregisterlay);
		return next(RegisterActivity.class);
	}

	private Activity toFindPwd() throws Exception {
		// The same path as toRegister, but through login and its forgotten-password link.
		launch();
		click(next(HasObandActivity.class), R.id.hasobandlay);
		click(next(LoginOrRegisterActivity.class), R.id.tologinlay);
		click(next(LoginActivity.class), R.id.loginfindbackpwdtxt);
		return next(FindPwdBackActivity.class);
	}

	/** Opens the country picker, filters for China and hands its answer back to the screen. */
	private void pickChina(Activity screen, int selectId, int areaCodeId) throws Exception {
		click(screen, selectId);
		Activity picker = next(AZlistviewActivity.class);
		// Filtering by china puts China first, so list item 0 is the one picked.
		type(picker, R.id.filter_edit, "china");
		shadowOf((ListView) picker.findViewById(R.id.country_lvcountry)).performItemClick(0);
		// The picker's result is handed back by hand, because the test runner does not deliver
		// activity results by itself.
		shadowOf(screen).receiveResult(new Intent(screen, AZlistviewActivity.class),
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("+86", ((EditText) screen.findViewById(areaCodeId)).getText().toString());
	}

	/** Asks for a code and gives the one the server then sends to the address. */
	private String clickForCode(Activity a, int id, final String address) throws Exception {
		// The code already on record before the click, kept so that a code from an earlier request
		// is not taken for the new one.
		final String before = server.lastCode(address);
		click(a, id);
		return waitFor(new Callable<String>() {
			@Override
			public String call() {
				String code = server.lastCode(address);
				// Gives null until a code different from the earlier one shows up for the address.
				return code == null || code.equals(before) ? null : code;
			}
		});
	}

	private CharSequence clickForToast(Activity a, int id) throws Exception {
		// Clearing toasts first keeps an earlier toast from being read as this click's answer.
		ShadowToast.reset();
		click(a, id);
		return waitFor(new Callable<CharSequence>() {
			@Override
			public CharSequence call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
	}

	private void waitForVisible(Activity a, int id) throws Exception {
		// The view is looked up once, and only its visibility is polled.
		final View view = a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		});
	}
}
