/*
 * Measures the app's network traffic between successive calls and reports each interval's sent,
 * received and total bytes to the monitor. One path reads the kernel's per-uid counters through
 * TrafficStats, the other sums per-interface lines from /proc/net/xt_qtaguid/stats for a given
 * network type. Each path keeps its own previous totals as a baseline: the first sample only
 * stores it, and later samples report the difference. When an interval exceeds 15 MiB, the URL
 * counts in sUrlCountMap and the socket command statistics are written to the log and the log is
 * uploaded. After every reported interval, those shared tables are cleared.
 */
package com.alibaba.wxlib.track;

import android.net.TrafficStats;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.wxlib.log.BaseLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class TrafficStatsManager {
	private static final String TAG = "TrafficStatsManager";
	public static final String TYPE_MOBILE = "rmnet";
	public static final String TYPE_WLAN = "wlan";
	public static final String TYPE_ALL = "all"; // 所有的网络流量
	
	/**
	 * Shared singleton: the baseline fields below are kept across calls on this one instance, so
	 * deltas only make sense when calls go through getInstance().
	 */
	private static TrafficStatsManager mInstance = new TrafficStatsManager();
	
	/**
	 * Per-network baselines, filled only by the typed checkTrafficStats; they stay zero unless a
	 * call passes TYPE_ALL and the counters show traffic.
	 */
	private long mMobileSendBytes = 0;
	private long mMobileReceiveBytes = 0;
	private long mWifiSendBytes = 0;
	private long mWifiReceiveBytes = 0;
	
	private long mRxBytes = 0, mTxBytes = 0; // 总接受流量、总发送流量
	private long mReceiveBytes = 0, mSendBytes = 0; // 上次总的接受流量, 上次总的发送流量
	
	private static final int TrafficStatsEventId = 24256;
	private int myUid;
	/**
	 * 15 × 1024 × 1024 = 15,728,640 bytes in one interval triggers the detailed log and upload.
	 */
	private static final long MaxThreshold = 1024 * 1024 * 15;

	public static TrafficStatsManager getInstance(){
		return mInstance;
	}

	/**
	 * Keyed by URL with a count as value; every access here locks on the map itself, and it is
	 * emptied after each reported interval, so its counts cover one interval.
	 */
	public static HashMap<String, Integer> sUrlCountMap = new HashMap<String, Integer>();

	/**
	 * 统计整体流量信息
	 */
	public void checkTrafficStats() {
		try {
			// A uid of 0 marks the cached value as not yet fetched, so Process.myUid() is asked
			// only once.
			if (myUid == 0) {
				myUid = android.os.Process.myUid();
			}

			long rxbytes = TrafficStats.getUidRxBytes(myUid);
			long txbytes = TrafficStats.getUidTxBytes(myUid);
			// TrafficStats returns -1 when per-uid counters are unsupported; then nothing is
			// reported and the baseline keeps its old value.
			if (rxbytes != -1 && txbytes != -1) {
				// Example: a baseline of rx 1000 and tx 500 with current rx 3000 and tx 900 gives
				// send 400, recv 2000 and total 2400.
				long usedBytes = rxbytes + txbytes - mRxBytes - mTxBytes;//这次总流量

				// 不是第一次获取
				if (mRxBytes != 0 && mTxBytes != 0) {
					String[] dimension = new String[1];
					dimension[0] = "appname";
					String[] dimensionVal = new String[1];
					dimensionVal[0] = SysUtil.getCurProcessName(SysUtil.sApp);//流量所属进程
					
					String[] measure = new String[3];
					measure[0] = "send";
					measure[1] = "recv";
					measure[2] = "total";
					String[] measureVal = new String[3];
					measureVal[0] = String.valueOf(txbytes - mTxBytes);
					measureVal[1] = String.valueOf(rxbytes - mRxBytes);
					measureVal[2] = String.valueOf(usedBytes);
					AppMonitorWrapper.statCommit("Core","TcpTraffic",
							dimension,dimensionVal,measure,measureVal);
					
                     // 若流量过大，则记录更多的信息
					if (usedBytes > MaxThreshold) {
						BaseLog.w("alarm", "Too large network traffic bytes:" + usedBytes);
						
						SortedSet<Map.Entry<String, Integer>> sortedMap = new TreeSet<Map.Entry<String, Integer>>(
								new Comparator<Map.Entry<String, Integer>>() {
									@Override
									public int compare(
											Map.Entry<String, Integer> o1,
											Map.Entry<String, Integer> o2) {
										// Sorts by count, highest first; entries with equal counts
										// compare as equal, so the TreeSet keeps only one entry
										// per count value.
										return o2.getValue() - o1.getValue();
									}
								});
						
						// sUrlCountMap在其他地方还会增加量，故需要加锁
						synchronized(sUrlCountMap) {
							sortedMap.addAll(sUrlCountMap.entrySet());
						}
						
						Map<String, String> entries = new HashMap<String, String>();
						int count = 0;
						// Takes at most 100 entries in descending count order, skipping null keys
						// without counting them.
						for (Iterator<Map.Entry<String, Integer>> it = sortedMap
								.iterator(); it.hasNext() && count < 100;) {
							Map.Entry<String, Integer> entry = it.next();
							String k = entry.getKey();
							Integer v = entry.getValue();
							if (k != null) {
								entries.put(k, String.valueOf(v));
								count++;
							}
						}
						
						BaseLog.w("test", "The entries:" + entries.toString());
						// Request counts per socket command id are turned into strings so the map
						// prints readably in the log.
						Map<Integer, Integer> map = SocketTrafficStatsUtil.getSocketTrafficStats();
						Map<String, String> cmdCount = new HashMap<String, String>();
						for (Iterator<Map.Entry<Integer, Integer>> it = map
								.entrySet().iterator(); it.hasNext();) {
							Map.Entry<Integer, Integer> entry = it.next();
							int cmd = entry.getKey();
							Integer v = entry.getValue();
							cmdCount.put(String.valueOf(cmd), String.valueOf(v));
						}

						BaseLog.w("test", "The count of cmd:" + cmdCount.toString());
						
						Map<Integer, Integer> responseMap = SocketTrafficStatsUtil.getSocketResponseTrafficStats();
						Map<String, String> responseCmdCount = new HashMap<String, String>();
						for (Iterator<Map.Entry<Integer, Integer>> it = responseMap
								.entrySet().iterator(); it.hasNext();) {
							Map.Entry<Integer, Integer> entry = it.next();
							int cmd = entry.getKey();
							Integer size = entry.getValue();
							responseCmdCount.put(String.valueOf(cmd), String.valueOf(size));
						}

						BaseLog.w("test", "The size of cmd:" + responseCmdCount.toString());
						
						String name = IMPrefsTools.getStringPrefs(SysUtil.sApp,"account");
						String fileName = "wxalarm_tcptraffic";
						// The stored account name, when not empty, is appended so the uploaded log
						// file can be told apart per account.
						if(!TextUtils.isEmpty(name)) {
							fileName += "_" + name;
						}

						BaseLog.uploadIMLog(fileName, null);
					}

					// 记录完日志之后，需要清空表，防止一直往里面堆积日志
					synchronized(sUrlCountMap) {
						sUrlCountMap.clear();
					}

					// Socket statistics are reset together with the URL table, so both start the
					// next interval from zero.
					SocketTrafficStatsUtil.clear();
					
					BaseLog.d("test","usedBytes:"+usedBytes+" rxbytes:"+(rxbytes-mRxBytes)+" txbytes:"+(txbytes-mTxBytes));
					// The current counters become the baseline for the next call.
					mRxBytes = rxbytes;
					mTxBytes = txbytes;
				} else {
					mRxBytes = rxbytes;
					mTxBytes = txbytes;
				}
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
	
	/**
	 * 统计不同网络类型的流量信息
	 */
	public void checkTrafficStats(int uid, String type) {
		// Refused on the main thread because the method starts a shell and blocks until its output
		// is read and it exits.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new RuntimeException("该方法不能在主线程调用!");
		}
		// An unknown or null type throws in debug builds; otherwise the call falls back to mobile
		// traffic.
		if (type == null
				|| !(type.equals(TYPE_ALL) || type.equals(TYPE_MOBILE) || type
						.equals(TYPE_WLAN))) {
			if (SysUtil.isDebug()) {
				throw new RuntimeException("流量统计必须指定类型!");
			}
			type = TYPE_MOBILE;
		}

		Runtime runtime = Runtime.getRuntime();
		long recBytes = 0, sendBytes = 0;
		long wifiRecBytes = 0, wifiSendBytes = 0;
		long mobileRecBytes = 0, mobileSendBytes = 0;
		try {
			String[] commands = { "cat /proc/net/xt_qtaguid/stats" };
			// The command is fed to the shell's standard input rather than passed to exec
			// directly.
			Process process = runtime.exec("sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				if (command == null)
					continue;

				os.write(command.getBytes());
				os.writeBytes("\n");
				os.flush();
			}
			// Without exit the shell never ends and the read below would block forever.
			os.writeBytes("exit\n");
			os.flush();

			// The output is read to its end before waitFor. Otherwise a shell writing more than
			// the pipe holds blocks, and waitFor waits for it forever.
			BufferedReader out = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			StringBuilder output = new StringBuilder();
			for (String line = null; (line = out.readLine()) != null;) {
				output.append(line).append('\n');
			}
			int status = process.waitFor();
			// A nonzero exit status skips parsing and leaves every baseline unchanged.
			if (status == 0) {
				BufferedReader in = new BufferedReader(new StringReader(output.toString()));
				int i = 0;
				for (String str = null; (str = in.readLine()) != null; ++i) {
					if (i == 0) {
						continue; // 第一行为表头
					}
					// Columns are split on whitespace: index 1 is the interface, 3 the uid, 5
					// received bytes and 7 sent bytes. All lines for the uid are summed, because
					// one uid can appear on several lines.
					String[] temp = str.split("\\s+");
					if (temp[3].equals(String.valueOf(uid))) { // 第四列为uid
						if (type.equals(TYPE_ALL)) {
							// Example for TYPE_ALL: a wlan0 line with rx 100 and tx 50 plus an
							// rmnet0 line with rx 200 and tx 20 give recBytes 300 and sendBytes
							// 70. Lines on other interfaces are ignored.
							if (temp[1].startsWith(TYPE_WLAN)) {
								wifiRecBytes += getRecTraffic(temp);
								wifiSendBytes += getSendTraffic(temp);
							}
							if (temp[1].startsWith(TYPE_MOBILE)) {
								mobileRecBytes += getRecTraffic(temp);
								mobileSendBytes += getSendTraffic(temp);
							}
							sendBytes = mobileSendBytes + wifiSendBytes;
							recBytes = wifiRecBytes + mobileRecBytes;
						} else if (temp[1].startsWith(type)){
							recBytes += getRecTraffic(temp);
							sendBytes += getSendTraffic(temp);
						}
					}
				}

				// 不是第一次获取
				if (mReceiveBytes != 0 && mSendBytes != 0) {
					long usedBytes = (sendBytes + recBytes) - mSendBytes - mReceiveBytes;
					
					String[] dimension = new String[1];
					dimension[0] = "appname";
					String[] dimensionVal = new String[1];
					dimensionVal[0] = SysUtil.getCurProcessName(SysUtil.sApp);
					
					String[] measure = new String[3];
					measure[0] = "send";
					measure[1] = "recv";
					measure[2] = "total";
					
					String[] measureVal = new String[3];
					measureVal[0] = String.valueOf(sendBytes - mSendBytes);
					measureVal[1] = String.valueOf(recBytes - mReceiveBytes);
					measureVal[2] = String.valueOf(usedBytes);
					if (type.equals(TYPE_MOBILE)) {
						AppMonitorWrapper.statCommit("Core","MobileTraffic",
								dimension,dimensionVal,measure,measureVal);
					} else if (type.equals(TYPE_WLAN)) {
						AppMonitorWrapper.statCommit("Core","WlanTraffic",
								dimension,dimensionVal,measure,measureVal);
					} else if (type.equals(TYPE_ALL)) {
						// The per-network totals subtract the baselines saved by the previous
						// call; with an earlier non-ALL call those baselines are still zero, so
						// the whole counter value is reported.
						long totalMobileBytes = mobileRecBytes+mobileSendBytes
								- mMobileSendBytes - mMobileReceiveBytes;
						long totalWifiBytes = wifiRecBytes+wifiSendBytes
								-mWifiReceiveBytes-mWifiSendBytes;

						String[] measureMobile = new String[3];
						measureMobile[0] = String.valueOf(mobileSendBytes- mMobileSendBytes);
						measureMobile[1] = String.valueOf(mobileRecBytes- mMobileReceiveBytes);
						measureMobile[2] = String.valueOf(totalMobileBytes);
						
						String[] measureWifi = new String[3];
						measureWifi[0] = String.valueOf(wifiSendBytes- mWifiSendBytes);
						measureWifi[1] = String.valueOf(wifiRecBytes- mWifiReceiveBytes);
						measureWifi[2] = String.valueOf(totalWifiBytes);

						// TYPE_ALL commits three events: the combined interval under TcpTraffic,
						// then mobile and WLAN separately.
						AppMonitorWrapper.statCommit("Core","TcpTraffic",
								dimension,dimensionVal,measure,measureVal);
						AppMonitorWrapper.statCommit("Core","MobileTraffic",
								dimension,dimensionVal,measure,measureMobile);
						AppMonitorWrapper.statCommit("Core","WlanTraffic",
								dimension,dimensionVal,measure,measureWifi);
					}
					BaseLog.i(TAG,"traffic bytes used in 30min:"+usedBytes);
					
					 // 若流量过大，则记录更多的信息
					if (usedBytes > MaxThreshold) {
						BaseLog.w("alarm", "Too large network traffic bytes:" + usedBytes);
						
						SortedSet<Map.Entry<String, Integer>> sortedMap = new TreeSet<Map.Entry<String, Integer>>(
								new Comparator<Map.Entry<String, Integer>>() {
									@Override
									public int compare(
											Map.Entry<String, Integer> o1,
											Map.Entry<String, Integer> o2) {
										return o2.getValue() - o1.getValue();
									}
								});
						
						// sUrlCountMap在其他地方还会增加量，故需要加锁
						synchronized(sUrlCountMap) {
							sortedMap.addAll(sUrlCountMap.entrySet());
						}
						
						Map<String, String> entries = new HashMap<String, String>();
						int count = 0;
						for (Iterator<Map.Entry<String, Integer>> it = sortedMap
								.iterator(); it.hasNext() && count < 100;) {
							Map.Entry<String, Integer> entry = it.next();
							String k = entry.getKey();
							Integer v = entry.getValue();
							if (k != null) {
								entries.put(k, String.valueOf(v));
								count++;
							}
						}
						
						BaseLog.w("test", "The entries:" + entries.toString());
						Map<Integer, Integer> map = SocketTrafficStatsUtil.getSocketTrafficStats();
						Map<String, String> cmdCount = new HashMap<String, String>();
						for (Iterator<Map.Entry<Integer, Integer>> it = map
								.entrySet().iterator(); it.hasNext();) {
							Map.Entry<Integer, Integer> entry = it.next();
							int cmd = entry.getKey();
							Integer v = entry.getValue();
							cmdCount.put(String.valueOf(cmd), String.valueOf(v));
						}

						BaseLog.w("test", "The count of cmd:" + cmdCount.toString());
						
						Map<Integer, Integer> responseMap = SocketTrafficStatsUtil.getSocketResponseTrafficStats();
						Map<String, String> responseCmdCount = new HashMap<String, String>();
						for (Iterator<Map.Entry<Integer, Integer>> it = responseMap
								.entrySet().iterator(); it.hasNext();) {
							Map.Entry<Integer, Integer> entry = it.next();
							int cmd = entry.getKey();
							Integer size = entry.getValue();
							responseCmdCount.put(String.valueOf(cmd), String.valueOf(size));
						}

						BaseLog.w("test", "The size of cmd:" + responseCmdCount.toString());
						
						String name = IMPrefsTools.getStringPrefs(SysUtil.sApp,"account");
						String fileName = "wxalarm_tcptraffic";
						if(!TextUtils.isEmpty(name)) {
							fileName += "_" + name;
						}

						BaseLog.uploadIMLog(fileName, null);
						
						// Unlike the TrafficStats path, this path also counts the oversized
						// interval, with the byte total as the argument.
						AppMonitorWrapper.counterCommit("Core","TooLargeMobileTraffic",String.valueOf(usedBytes),1);
					}
					
                    // 记录完日志之后，需要清空表，防止一直往里面堆积日志
					synchronized(sUrlCountMap) {
						sUrlCountMap.clear();
					}

					SocketTrafficStatsUtil.clear();
					
					BaseLog.d("test","usedBytes:"+usedBytes+" recBytes:"+(recBytes-mReceiveBytes)+" sendBytes:"+(sendBytes-mSendBytes));
					// Every baseline advances together, including the per-network ones, which hold
					// zero after a call for a single type.
					mSendBytes = sendBytes;
					mReceiveBytes = recBytes;
					mMobileReceiveBytes = mobileRecBytes;
					mMobileSendBytes = mobileSendBytes;
					mWifiReceiveBytes = wifiRecBytes;
					mWifiSendBytes = wifiSendBytes;
				} else {
					mReceiveBytes = recBytes;
					mSendBytes = sendBytes;
					mMobileReceiveBytes = mobileRecBytes;
					mMobileSendBytes = mobileSendBytes;
					mWifiReceiveBytes = wifiRecBytes;
					mWifiSendBytes = wifiSendBytes;
				}
			}
		} catch (Exception e) {
			// Failures in the shell, reading, waiting or parsing (such as a line too short to have
			// a uid column) are only logged. Baselines keep their previous values unless the
			// failure comes after they were stored. The main-thread check sits outside this try,
			// so its exception still reaches the caller.
			BaseLog.e(TAG, "getTraffic: " + e.getMessage());
		}
	}
	
	/**
	 * Reads column 5 as received bytes; a missing column or a non-numeric value yields 0, so one
	 * bad line does not stop the sum.
	 */
	private long getRecTraffic(final String[] temp) {
		try {
			long rec = Long.parseLong(temp[5]);
			return rec;
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Reads column 7 as sent bytes, with the same fallback to 0 as getRecTraffic.
	 */
	private long getSendTraffic(final String[] temp) {
		try {
			long send = Long.parseLong(temp[7]);
			return send;
		} catch (Exception e) {
		}
		return 0;
	}
}
