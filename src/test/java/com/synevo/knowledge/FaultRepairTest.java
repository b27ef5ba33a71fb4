/*
 * Robolectric tests of the fault-report form, opened from the welcome menu through AppTestSupport
 * against the stub server. They cover a complete submission and its recorded report, the
 * client-side check of missing fields, a refusal from the server, an error page in place of the
 * station list, and choosing the nearest station. Each test waits with waitFor, which pumps the
 * main looper, until asynchronous loading or submission has finished.
 */
package com.synevo.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.synevo.knowledge.activity.FaultRepairActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaultRepairTest extends AppTestSupport {
	/**
	 * The tests read accepted reports from this file. It is the same path that the AppTestSupport
	 * constructor passes to the stub server as stub.reports.
	 */
	private static final Path REPORTS = Paths.get("target/test-fault-reports.txt");
	private FaultRepairActivity activity;
	private Spinner site;

	/**
	 * Deletes the reports file first, so a later assertion sees only this test's report. It then
	 * waits until the site spinner holds five entries.
	 */
	private void openForm() throws Exception {
		Files.deleteIfExists(REPORTS);
		activity = openFromMenu("故障报修", FaultRepairActivity.class);
		site = (Spinner) activity.findViewById(R.id.fault_repair_bicycle_site);
		waitFor(() -> site.getCount() == 5);
	}

	private void fill(String number, int faultType) {
		((EditText) activity.findViewById(R.id.fault_repair_bicycle_no)).setText(number);
		((Spinner) activity.findViewById(R.id.fault_repair_bicycle_fault_type)).setSelection(faultType);
	}

	/** Submits and waits for the server's answer. */
	private AlertDialog submit() throws Exception {
		// The loading dialog is checked straight after the click, before the looper runs, while it
		// is still the latest dialog.
		activity.findViewById(R.id.login_button).performClick();
		assertEquals("正在提交…", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view), R.id.tipTextView));
		// Pumps the looper until the server's answer, shown as an AlertDialog, has replaced the
		// loading dialog as the latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String toastText() {
		return text(ShadowToast.getLatestToast().getView(), R.id.tvTextToast);
	}

	@Test
	public void completeReportReachesTheServerAndEndsInSuccess() throws Exception {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The phone number and device id are set before the form opens, so the report carries them
		// as device_mobile and device_imei.
		shadowOf(phone).setLine1Number("13800000000");
		shadowOf(phone).setDeviceId("860000000000001");
		openForm();
		assertEquals("市民中心站", site.getSelectedItem());
		fill("B1024", 6);
		((EditText) activity.findViewById(R.id.fault_repair_bicycle_remark)).setText("刹车失灵");
		AlertDialog answer = submit();
		assertEquals("提交成功!", shadowOf(answer).getTitle());
		// The expected report is one line of tab-separated name=value fields ending in a newline.
		// lat and lng equal ConstantUtil.cenpt's coordinates, with the longitude printed as
		// 121.478, without its trailing zero.
		assertEquals("bicycle_no=B1024\tbicycle_site=市民中心站\tbicycle_fault_type=前刹车\tbicycle_remark=刹车失灵"
				+ "\tdevice_mobile=13800000000\tdevice_imei=860000000000001\tlat=31.2336\tlng=121.478\n",
				new String(Files.readAllBytes(REPORTS), StandardCharsets.UTF_8));
		// After a success, the neutral button finishes the form. idle runs the work that the click
		// posted before the check.
		answer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void validatorShowsOnlyTheFirstMissingField() throws Exception {
		// Opens with frames held to the clock, so the stations arrive only inside waitFor. This
		// lets the first two submissions run against an empty site list.
		activity = openFromMenu("故障报修", FaultRepairActivity.class, true);
		activity.findViewById(R.id.login_button).performClick();
		assertEquals("车号不能为空!", toastText());
		ImageView icon = (ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvImageToast);
		// Checks that ToastUtil chose the warning icon for a validation message.
		assertEquals(R.drawable.warning, shadowOf(icon.getDrawable()).getCreatedFromResId());
		fill("B1024", 0);
		activity.findViewById(R.id.login_button).performClick();// no station has loaded yet
		assertEquals("站点不能为空!", toastText());
		site = (Spinner) activity.findViewById(R.id.fault_repair_bicycle_site);
		waitFor(() -> site.getCount() == 5);
		activity.findViewById(R.id.login_button).performClick();
		assertEquals("故障部位不能为空!", toastText());
		// Exactly one toast per submission, because each check stops at the first missing field.
		assertEquals(3, ShadowToast.shownToastCount());
		// No submission reached the server, so the reports file is missing or empty.
		assertFalse(Files.exists(REPORTS) && Files.size(REPORTS) > 0);
	}

	@Test
	public void serverRefusalShowsItsReasonAndKeepsTheForm() throws Exception {
		openForm();
		fill("   ", 3);// passes the form's check, not the server's
		AlertDialog answer = submit();
		assertEquals("车号不能为空!", shadowOf(answer).getTitle());
		answer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After a refusal, dismissing the answer leaves the form open, and no report was written.
		assertFalse(activity.isFinishing());
		assertFalse(Files.exists(REPORTS));
	}

	@Test
	public void stationErrorPageLeavesOnlyTheEmptySite() throws Exception {
		// try-with-resources removes the overriding page when the block ends, so the normal
		// station list comes back for later tests.
		try (AutoCloseable page = serving("/station/list", "<html><body>502 Bad Gateway</body></html>")) {
			activity = openFromMenu("故障报修", FaultRepairActivity.class);
			// Waits until no dialog is showing, which means the loading dialog has been dismissed
			// after the failed load.
			waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		}
		// Only the spinner's single starting entry remains when the station list cannot be read.
		assertEquals(1, ((Spinner) activity.findViewById(R.id.fault_repair_bicycle_site)).getCount());
	}

	@Test
	public void nearestStationIsChosenEvenAtZeroMetres() throws Exception {
		// The AppTestSupport constructor clears stub.location, so the location set here applies
		// only within this test.
		System.setProperty("stub.location", "31.2336,121.4780");// on the first station
		openForm();
		assertEquals("市民中心站", site.getSelectedItem());

		System.setProperty("stub.location", "31.2371,121.4755");// by the fourth
		// The first form is finished before a fresh one is opened from the launcher. openForm then
		// waits again for the stations, now ranked against the new location.
		activity.finish();
		openForm();
		assertEquals("火车站东站", site.getSelectedItem());
	}
}
