/*
 * Concurrent map of chat messages keyed by their unique id, with linear scans that pick the
 * message whose parsed timestamp is largest or smallest. addOneMessage puts messages in, dropping
 * null items and items with no id, and the same key is used to look them up or remove them. The
 * seqNO scans and the tips-excluding oldest scan consider only messages for which hasNormalSeqNO
 * holds. The plain newest and oldest scans consider any message with a non-empty timestamp. Each
 * scan makes one pass over the entry set and returns null on an empty pool.
 */
package ak.im.module;

import ak.im.utils.Logger;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存message
 */
public class MessagePool extends ConcurrentHashMap<String, ChatMessage> {
	private String TAG = MessagePool.class.getSimpleName();

	/**
	 * default constructor
	 */
	public MessagePool(){
		super();
	}

	/**
	 * add one message
	 */
	public void addOneMessage(ChatMessage item){
		// Items without an id are logged and skipped, because the id is the map key and
		// ConcurrentHashMap rejects null keys.
		if(item == null || TextUtils.isEmpty(item.getUniqueId())){
			Logger.w(TAG, "msg item is null"+item);
			return;
		}
		// A message whose id is already present replaces the earlier entry.
		put(item.getUniqueId(), item);
	}

	public boolean chechWhetherMessageInPool(ChatMessage cm) {
		// Returns false instead of calling containsKey with null, which ConcurrentHashMap would
		// reject with a NullPointerException.
		if(cm == null || cm.getUniqueId() == null) return false;
		return this.containsKey(cm.getUniqueId());
	}


	/**
	 * The number compared is the parsed timestamp string; for example, normal-seq messages with
	 * timestamps 5, 9 and 7 yield the one with 9.
	 */
	public ChatMessage getBiggestSeqNOMessage(){
		ChatMessage res = null;
		long selectedSeqNo = -1;
		for (Entry<String, ChatMessage> itemEntry : this.entrySet()) {
			ChatMessage msg = itemEntry.getValue();
			if(TextUtils.isEmpty(msg.getTimestamp())) continue;
			// Parsed without a catch, so a non-numeric timestamp throws NumberFormatException out
			// of this method, unlike in the other scans.
			long seqNo = Long.parseLong(msg.getTimestamp());
			// The -1 sentinel lets the first normal-seq message win outright; a later one replaces
			// it only with a strictly larger value, so a tie keeps whichever was iterated first.
			if ((selectedSeqNo == -1 && msg.hasNormalSeqNO()) || (selectedSeqNo < seqNo && msg.hasNormalSeqNO())) {
				res = msg;
				selectedSeqNo = seqNo;
			}
		}
		return res;
	}

	public int getMessageCount(){
		return this.size();
	}

	public ChatMessage getNewestMessage(){
		ChatMessage newestItem = null;
		long selectedT =-1;
		long tmp = -1;
		for (Entry<String, ChatMessage> itemEntry : this.entrySet()) {
			ChatMessage item = itemEntry.getValue();
			if(!TextUtils.isEmpty(item.getTimestamp())) {
				try {
					tmp = Long.parseLong(item.getTimestamp());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}else {
				continue;
			}
			// Only a strictly greater value wins, so with timestamps 3, 8 and 8 the first 8 met in
			// the map's unspecified iteration order is kept.
			if(selectedT == -1 || selectedT < tmp) {
				newestItem = item;
				selectedT = tmp;
			}
		}
		return newestItem;
	}

	public ChatMessage getOldestMessage(){
		// Holds the pool's own monitor for the whole scan, excluding other blocks that synchronize
		// on this pool, such as getOneMessage.
		synchronized (this) {
			ChatMessage oldestItem = null;
			long selectedT =-1;
			long tmp = -1;
			for (Entry<String, ChatMessage> itemEntry : this.entrySet()) {
				ChatMessage item = itemEntry.getValue();
				if(!TextUtils.isEmpty(item.getTimestamp())) {
					try {
						tmp = Long.parseLong(item.getTimestamp());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}else {
					continue;
				}
				// Only a strictly smaller value wins, so among equal oldest timestamps the first
				// one iterated is kept.
				if(selectedT == -1 || selectedT > tmp) {
					oldestItem = item;
					selectedT = tmp;
				}
			}
			return oldestItem;
		}
	}

	public ChatMessage getOldestMessageExceptTips(){
		synchronized (this) {
			ChatMessage oldestItem = null;
			long selectedT =-1;
			long tmp = -1;
			for (Entry<String, ChatMessage> itemEntry : this.entrySet()) {
				ChatMessage item = itemEntry.getValue();
				if(!TextUtils.isEmpty(item.getTimestamp())) {
					try {
						tmp = Long.parseLong(item.getTimestamp());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}else {
					continue;
				}
				// Same scan as getOldestMessage, except that only messages for which
				// hasNormalSeqNO holds can be chosen, whatever their timestamp.
				if((selectedT == -1 && item.hasNormalSeqNO()) || ((selectedT > tmp )&& item.hasNormalSeqNO()) ) {
					oldestItem = item;
					selectedT = tmp;
				}
			}
			return oldestItem;
		}
	}


	/**
	 * Because it is synchronized, a lookup waits while either oldest-message scan holds the pool's
	 * lock.
	 */
	public synchronized ChatMessage getOneMessage(String uniqueIdOrJSONKey){
		return this.get(uniqueIdOrJSONKey);
	}

	public ChatMessage getSmallestSeqNOMessage(){
		ChatMessage res = null;
		long selectedSeqNo = -1;
		long seqNo = -1;
		for (Entry<String, ChatMessage> itemEntry : this.entrySet()) {
			ChatMessage msg = itemEntry.getValue();
			if(!TextUtils.isEmpty(msg.getTimestamp())) {
				try {
					seqNo = Long.parseLong(msg.getTimestamp());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}else {
				continue;
			}
			// Mirror of getBiggestSeqNOMessage using a strict less-than; for example, timestamps
			// 5, 9 and 7 yield the one with 5, and a bad timestamp is caught here instead of
			// thrown.
			if ((selectedSeqNo == -1 && msg.hasNormalSeqNO()) || (selectedSeqNo > seqNo && msg.hasNormalSeqNO())) {
				res = msg;
				selectedSeqNo = seqNo;
			}
		}
		return res;
	}
	public void removeOneMessage(String uniqueId){
		// Removing an absent id changes nothing; a null id makes ConcurrentHashMap throw a
		// NullPointerException.
		this.remove(uniqueId);
	}

}
