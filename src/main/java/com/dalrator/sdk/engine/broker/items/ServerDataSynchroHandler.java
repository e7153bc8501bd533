/*
 * Queues AyTransaction requests and runs them one at a time, each through a RequestProcessor
 * started with execute(). addNewRequest stores a transaction, and executeRequest sets the static
 * isRequesting flag and starts the transaction at the working end of the list. processEvent
 * handles each "next_request_event" message: it drops the finished request, may play a sound, show
 * a toast or dispatch a message to the model handler, then starts the next request. The chain
 * stops and clears isRequesting when the list is empty, or when hasNetwork() gives -1 after the
 * home page picture has been dismissed.
 */
package com.dalrator.sdk.engine.broker.items;

import android.content.Context;
import android.widget.Toast;

import com.dalrator.myapp.system.SoundPlayer;
import com.dalrator.myapp.system.event.DalratorEventListener;
import com.dalrator.myapp.system.event.EventDispatcher;
import com.dalrator.myapp.system.event.EventMessage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.broker.SpotliveModelHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerDataSynchroHandler extends DalratorEventListener {

	/**
	 * The running request stays in this list until processEvent removes it, so while isRequesting
	 * is true the working end holds the request in flight.
	 */
	private List<AyTransaction> transactionList;;

	/**
	 * Static, so it is shared by every instance; it is set by executeRequest and cleared only by
	 * runNextRequest.
	 */
	public static boolean isRequesting = false;
	private Context context;
	private SpotliveModelHandler modelHandle;
	/**
	 * 队列类型，1 表示从列表头部取请求，其他值表示从列表尾部取请求
	 */
	public int stackType = 1;

	public EventDispatcher eventBinder = new EventDispatcher();

	/**
	 * Maps transaction.createKey() to its running processor, so processEvent can forget it and
	 * stopThread can cancel it.
	 */
	private Map<String, RequestProcessor> processors;
	
	/**
	 * Shared cache for hasNetwork: the time of the last APN lookup and its result, where -1 in
	 * _hasNetwork forces a new lookup.
	 */
	private static long lastTime = 0;
	private static int _hasNetwork = -1;

	public ServerDataSynchroHandler(Context context, SpotliveModelHandler modelHandle) {
		transactionList = new ArrayList<AyTransaction>();
		this.context = context;
		this.modelHandle = modelHandle;
		processors = new HashMap<String, RequestProcessor>();
		// Subscribing here is what delivers processEvent callbacks when a processor reports back.
		setupListener(context, "next_request_event");
	}

	/**
	 * Reads the working end without removing it: index 0 when stackType is 1, otherwise the last
	 * index; null on an empty list.
	 */
	private AyTransaction getFirstRequest() {
		AyTransaction firstRequest = null;
		if (transactionList.size() == 0)
			return null;
		if (stackType == 1) {
			firstRequest = transactionList.get(0);
		} else {
			firstRequest = transactionList.get(transactionList.size() - 1);
		}
		return firstRequest;
	}
	
	/**
	 * Caches the APNType result for 3 seconds: after a lookup at 10000 ms, a call at 12500 returns
	 * the cached value and a call at 13000 looks it up again. While the stored value is -1, every
	 * call queries again.
	 */
	private int hasNetwork(){
		long currentTime = System.currentTimeMillis();
		if (_hasNetwork == -1){
			lastTime = currentTime;
			_hasNetwork = APNType.getAPNType(this.context);
		}else{
			if ((currentTime - lastTime) < 3 * 1000)
				return _hasNetwork;
			lastTime = currentTime;
			_hasNetwork = APNType.getAPNType(this.context);
		}
		return _hasNetwork;
	}

	public static boolean isBusy() {
		return isRequesting;
	}

	/**
	 * Removes from the same end that getFirstRequest reads, so the two must keep the same
	 * stackType test.
	 */
	private void removeFirstRequestParentId() {
		if (transactionList.size() == 0)
			return;
		if (stackType == 1) {
			transactionList.remove(transactionList.get(0));
		} else {
			transactionList.remove(transactionList.get(transactionList.size() - 1));
		}
	}

	/**
	 * Does not remove the transaction; it stays at the working end until processEvent gets its
	 * result. isRequesting stays true while the processor runs.
	 */
	private void runNextRequest() {
		AyTransaction transaction = getFirstRequest();
		if (transaction == null) {
			isRequesting = false;
		}else if (hasNetwork() == -1 && SpotliveTabBarRootActivity.homePagePictureHasDimiss){
			isRequesting = false;
		} else {
			RequestProcessor processor = new RequestProcessor(context, transaction, this);
			processors.put(transaction.createKey(), processor);
			processor.execute();
		}
	}

	/**
	 * With stackType 1 and a request running, new entries go to index 1 so the running head keeps
	 * index 0: from running [A], adding B gives [A,B] and adding C gives [A,C,B], so C runs next.
	 * With stackType 0 the tail is the working end, so inserting at 0 leaves it untouched. Any
	 * other stackType adds nothing. Adding never starts work; call executeRequest for that.
	 */
	public void addNewRequest(AyTransaction transaction) {
		if (stackType == 1) {
			if (isRequesting && transactionList.size() > 0) {
				transactionList.add(1, transaction);
			} else
				transactionList.add(0, transaction);
		} else if (stackType == 0) {
			transactionList.add(0, transaction);
		}
	}

	/**
	 * 执行一条请求发送到服务器
	 */
	public void executeRequest() {
		// While a chain is running this does nothing; processEvent moves the chain forward.
		if (!isRequesting) {
			isRequesting = true;
			runNextRequest();
		}
	}

	/**
	 * 正在处理请求
	 */
	public boolean hasTask() {
		// True only when requests are queued and the chain is running.
		return ((transactionList != null) && (transactionList.size() > 0) && (isRequesting));
	}

	@Override
	public void processEvent(EventMessage message) {
		// The processor entry is dropped on every event, whatever the opcode.
		AyTransaction transaction = message.getTransaction();
		RequestProcessor processor = processors.get(transaction.createKey());
		if (processor != null) {
			processors.remove(transaction.createKey());
		}
		switch (message.getOpCode()) {
		// Opcodes 6 and 7 remove the request only if it matches the event's transaction, and then
		// send an opcode 11 message to the model handler. runNextRequest then starts whatever is
		// at the working end. On an empty list nothing runs and isRequesting keeps its value.
		case 6:
			if (getFirstRequest() != null) {
				if (getFirstRequest().isEqualTo(transaction)) {
					removeFirstRequestParentId();
					EventMessage dataOpMsg = new EventMessage(transaction.getTransactionId(), 11, 0L);
					this.modelHandle.spotliveModeHandle_eventBinder.dispatch(dataOpMsg, context,
							"data_save_to_db_over");
				}
				runNextRequest();
			}
			break;
		case 7:
			if (getFirstRequest() != null) {
				if (getFirstRequest().isEqualTo(transaction)) {
					removeFirstRequestParentId();
					EventMessage dataOpMsg = new EventMessage(transaction.getTransactionId(), 11, 0L);
					this.modelHandle.spotliveModeHandle_eventBinder.dispatch(dataOpMsg, context,
							"data_save_to_db_over");
				}
				runNextRequest();
			}
			break;
		// Unlike 6 and 7, these remove the working-end request without comparing it to the event's
		// transaction, and then send an opcode 19 message.
		case 8:
		case 10:
			removeFirstRequestParentId();
			EventMessage msg = new EventMessage(transaction.getTransactionId(), 19, 0L);
			this.modelHandle.spotliveModeHandle_eventBinder.dispatch(msg, context, "data_save_to_db_over");
			runNextRequest();
			break;
		case 12:
			removeFirstRequestParentId();
			SoundPlayer.playSound(this.context, ResourceIndex.getResourceId("R.raw.android_success"));
			Toast.makeText(
					context,
					context.getResources().getString(
							ResourceIndex.getResourceId("R.string.send_message_success")),
					Toast.LENGTH_SHORT).show();
			runNextRequest();
			break;
		// From here on, each case except 15 removes the working-end request and continues. Cases
		// 29 and 31 also play the success sound, and 18 shows the failure toast.
		case 13:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 14:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		// Only this case checks for an empty list first; when it is empty, no next request is
		// started.
		case 15:
			if (getFirstRequest() != null) {
				removeFirstRequestParentId();
				runNextRequest();
			}
			break;
		case 16:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 17:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 18:
			removeFirstRequestParentId();
			Toast.makeText(
					context,
					context.getResources().getString(
							ResourceIndex.getResourceId("R.string.send_message_unsuccess")),
					Toast.LENGTH_SHORT).show();
			runNextRequest();
			break;
		case 21:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 22:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 23:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 24:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 25:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 26:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 27:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 28:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 29:
			SoundPlayer.playSound(this.context, ResourceIndex.getResourceId("R.raw.android_success"));
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 30:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 31:
			SoundPlayer.playSound(this.context, ResourceIndex.getResourceId("R.raw.android_success"));
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 32:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 33:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 34:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 35:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 36:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 37:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 38:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		// Other opcodes leave the list and flag unchanged, so no next request is started.
		default:
			break;
		}
	}

	/**
	 * Removes queued entries whose id equals the argument's, unregisters each from the model
	 * handler, and cancels the processor stored under the argument's key if it is still live.
	 * Afterwards it restarts the queue: executeRequest when idle, or runNextRequest when a
	 * processor was cancelled mid-chain.
	 */
	public void stopThread(AyTransaction transaction) {
		if (transactionList.size() == 0)
			return;
		int index = -1;
		boolean cancelled = false;
		for (int i = 0; i < transactionList.size(); i++) {
			AyTransaction temp = transactionList.get(i);
			if (transaction.getTransactionId() - temp.getTransactionId() == 0) {
				RequestProcessor processor = processors.get(transaction.createKey());
				if (processor != null && !processor.isCancelled()) {
					processor.cancel(true);
					cancelled = true;
					processors.remove(transaction.createKey());
				}
				index = i;
				transactionList.remove(index);
				this.modelHandle.unRegisterLevel(temp);
			}
		}
		if (!isRequesting)
			executeRequest();// 继续运行现有数组中剩下的请求
		else if (cancelled)
			runNextRequest();// 继续运行现有数组中剩下的请求
	}
}
