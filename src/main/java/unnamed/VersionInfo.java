package unnamed;

import android.annotation.SuppressLint;

public class VersionInfo {

	/** 해당 소프트웨어의 버전 정보. */
	private String version;
	/** 업데이트 알림 여부 (notify_update). */
	private boolean notifyUpdate;
	/** 강제 업데이트 여부 (force_update). */
	private boolean forceUpdate;

	/**
	 * VersionInfo.java 클래스의 생성자.
	 */
	public VersionInfo() {
		// compareVersion needs a version set first, because an empty version has no parts to
		// parse.
		this.setVersion("");
		this.setNotifyUpdate(false);
		this.setForceUpdate(false);
	}

	/**
	 * 해당 소프트웨어의 버전 정보를 저장.
	 * @param version 버전 정보.
	 */
	public void setVersion(final String version) {
		this.version = version;
	}

	/**
	 * 해당 소프트웨어의 버전 정보를 반환.
	 * @return 버전 정보를 반환.
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 * 업데이트 알림 여부를 저장.
	 * @param notifyUpdate 업데이트 알림 여부.
	 */
	public void setNotifyUpdate(final boolean notifyUpdate) {
		this.notifyUpdate = notifyUpdate;
	}

	/**
	 * 업데이트 알림 여부를 반환.
	 * @return 업데이트 알림 여부 TRUE / FALSE.
	 */
	public boolean isNotifyUpdate() {
		return this.notifyUpdate;
	}

	/**
	 * 강제 업데이트 여부를 저장.
	 * @param forceUpdate 강제 업데이트 여부.
	 */
	public void setForceUpdate(final boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/**
	 * 강제 업데이트 여부를 반환.
	 * @return 강제 업데이트 여부 TRUE / FALSE.
	 */
	public boolean isForceUpdate() {
		return this.forceUpdate;
	}

	/**
	 * 주어진 문자열 형식의 버전 정보를 자신의 버전 정보와 비교하여 차이를 반환.
	 * @param newVersion 비교하고자 하는 버전.
	 * @return 버전 비교 결과 음수는 보다 작음, 0은 같음, 양수는 보다 큼.
	 */
	@SuppressLint("DefaultLocale")
	public int compareVersion(final String newVersion) {
		// Dots become commas because split takes a regex, where "." would match any character. A
		// version needs at least four parts, and the first three must be integers.
		final String[] oldVerInfo = this.getVersion().replace(".", ",").split(",");
		final String[] newVerInfo = newVersion.replace(".", ",").split(",");
		
		// The first three parts are padded to four digits so string order matches numeric
		// order. For example, "1.2.10.a" becomes "0001.0002.0010.a", which sorts after
		// "0001.0002.0009.a".
		final String oldVer = String.format("%04d.%04d.%04d.%s", Integer.parseInt(oldVerInfo[0]), Integer.parseInt(oldVerInfo[1]), Integer.parseInt(oldVerInfo[2]), oldVerInfo[3]);
		final String newVer = String.format("%04d.%04d.%04d.%s", Integer.parseInt(newVerInfo[0]), Integer.parseInt(newVerInfo[1]), Integer.parseInt(newVerInfo[2]), newVerInfo[3]);
		
		return oldVer.compareTo(newVer);
	}
}
