package com.seldeto.manage;

import com.tech.struct.StructTask;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue of server requests, worked off in order on one worker thread. Each task is built into
 * XML from its labels, values and field list and sent through NetManage; replies come back
 * through the handler registered with NetManage.
 */
public class TaskDispatcher {

	// Task commands: the login request, and pass-through requests with a tap number.
	public static final int CMD_LOGIN = 1;
	public static final int CMD_TAP = 2;
	public static final int CMD_TAP_EX = 3;

	private static volatile TaskDispatcher m_singleton;

	private LinkedBlockingQueue<StructTask> m_queueTask = new LinkedBlockingQueue<StructTask>();

	private TaskDispatcher() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						dispatch(m_queueTask.take());
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						// a bad task must not stop the queue
						e.printStackTrace();
					}
				}
			}
		}, "TaskDispatcher");
		thread.setDaemon(true);
		thread.start();
	}

	public static TaskDispatcher getInstance() {
		if (m_singleton == null) {
			synchronized (TaskDispatcher.class) {
				if (m_singleton == null) {
					m_singleton = new TaskDispatcher();
				}
			}
		}
		return m_singleton;
	}

	public void addTask(StructTask task) {
		if (task != null) {
			m_queueTask.offer(task);
		}
	}

	/**
	 * Drops the tasks not sent yet, e.g. when the user cancels the login.
	 */
	public void clear() {
		m_queueTask.clear();
	}

	private void dispatch(StructTask task) {
		// A copy, since setSimplePara adds the missing fields to the map it gets.
		HashMap<String, String> mapLabel = (task.getMapLabel() == null)
				? null : new HashMap<String, String>(task.getMapLabel());
		byte[] data;
		if (task.getResId() != 0) {
			data = XmlDevice.setSimplePara(null, task.getSecondLabel(), task.getThirdLabel(), mapLabel, task.getResId());
		} else {
			data = XmlDevice.setSimplePara(null, task.getSecondLabel(), task.getThirdLabel(), mapLabel);
		}
		if (data == null) {
			LogUtil.e("TaskDispatcher: no XML for " + task.getThirdLabel());
			return;
		}

		switch (task.getCmd()) {
			case CMD_LOGIN:
				NetManage.getSingleton().reqReqXmlLogin(data);
				break;
			case CMD_TAP:
			case CMD_TAP_EX:
				NetManage.getSingleton().reqTap(data, task.getTapDef());
				break;
			default:
				LogUtil.e("TaskDispatcher: unknown cmd " + task.getCmd());
				break;
		}
	}
}
