/*
 * Manages the list of classify folders. Each operation runs its server call inside an Observable
 * on the io scheduler, updates the classify cache held by MessageManager, and emits the resulting
 * list to its own observer, which updates the view on the main thread. Observers are kept in
 * fields so that destory() can dispose any that were started; starting an operation again replaces
 * the stored observer. Directory ids 0 and 1 are built locally with the default and collection
 * name strings when no server data exists, and folder 0 receives the count of any deleted folder.
 */
package app.presenter.impl;

import ak.contract.MiyunClassifyContract;
import ak.im.AppContext;
import ak.im.R;
import ak.im.module.ChatMessage;
import ak.im.module.ClassifyItem;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.ui.view.contract.MiyunClassifyView;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MiyunClassifyPresenter implements MiyunClassifyContract {

    private final String TAG = "IMiYunClassifyPresenterImpl";
    /**
     * These are the result codes that NameCheckObserver maps to tip texts. The name check only
     * emits validCode and duplicateNameCode.
     */
    private final int validCode = 0;
    private final int illegalNameCode = 1;
    private final int duplicateNameCode = 2;
    private final int tooLongNameCode = 3;
    /**
     * The field is package-private so that the observers in this package can call back into the
     * view.
     */
    MiyunClassifyView view;
    /**
     * Each field holds the latest subscriber for its operation, so destory() can dispose it.
     */
    private BaseObserver<ArrayList<ClassifyItem>> queryClassifyObserver;
    private BaseObserver<ArrayList<ClassifyItem>> createClassifyObserver;
    private BaseObserver<ArrayList<ClassifyItem>> deleteClassifyObserver;
    private BaseObserver<ArrayList<ClassifyItem>> modifyClassifyObserver;
    private BaseObserver<Integer> checkNameObserver;
    private BaseObserver<Map.Entry<Long, Long>> capacityObserver;

    public MiyunClassifyPresenter(MiyunClassifyView miyunClassifyView) {
        this.view = miyunClassifyView;
    }

    /**
     * Reads the classify cache owned by MessageManager, keyed by directory id.
     */
    private HashMap<Long, ClassifyItem> getClassifyItemMap() {
        return MessageManager.getInstance().getClassifyItems();
    }

    @Override
    public void checkNameValidity(final String str) {
        this.checkNameObserver = new NameCheckObserver(this);
        // Runs on an io thread, but it scans only the local cache, so the result reflects the
        // folder list that was last loaded or changed.
        Observable.<Integer>create(emitter -> emitNameCheckResult(str, emitter))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(this.checkNameObserver);
    }

    /**
     * Disposes every operation observer that was created. A null field means that operation never
     * ran.
     */
    @Override
    public void destory() {

        if (this.queryClassifyObserver != null) {
            this.queryClassifyObserver.dispose();
        }
        if (this.createClassifyObserver != null) {
            this.createClassifyObserver.dispose();
        }
        if (this.deleteClassifyObserver != null) {
            this.deleteClassifyObserver.dispose();
        }
        if (this.modifyClassifyObserver != null) {
            this.modifyClassifyObserver.dispose();
        }

        if (this.checkNameObserver != null) {
            this.checkNameObserver.dispose();
        }

        if (this.capacityObserver != null) {
            this.capacityObserver.dispose();
        }
    }

    /**
     * Resets the cache to the two built-in folders, ids 0 and 1 with parent 0 and count 0, and
     * shows them without contacting the server.
     */
    @Override
    public void initEmptyClassify() {
        MessageManager.getInstance().clearClassifyItems();
        ClassifyItem defaultItem = new ClassifyItem();
        defaultItem.setDirectoryId(0L).setParentId(0L).setCount(0L).setName(AppContext.get().getString(R.string.miyun_classify_default));
        MessageManager.getInstance().addOneClassifyItem(defaultItem);
        ClassifyItem collectionItem = new ClassifyItem();
        collectionItem.setDirectoryId(1L).setParentId(0L).setCount(0L).setName(AppContext.get().getString(R.string.miyun_classify_collection));
        MessageManager.getInstance().addOneClassifyItem(collectionItem);
        this.view.refreshListView(MessageManager.getInstance().getClassifyItemList());

    }

    /**
     * Renames the folder on the server in the background. ModifyClassifyObserver then refreshes
     * the list on success or shows a toast on failure.
     */
    @Override
    public void modifyMiyunClassify(final String newName, final long classifyFileId) {
        this.modifyClassifyObserver = new ModifyClassifyObserver(this);
        Observable.<ArrayList<ClassifyItem>>create(emitter -> modifyClassifyOnServer(classifyFileId, newName, emitter))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(this.modifyClassifyObserver);
    }

    /**
     * The capacity query runs on an io thread, and the entry reaches CapacityObserver on the main
     * thread.
     */
    @Override
    public void queryMiyunCapacity() {
        this.capacityObserver = new CapacityObserver(this);
        Observable.<Map.Entry<Long, Long>>create(emitter -> emitCapacity(emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this.capacityObserver);
    }

    /**
     * Reloads the folders from the server, replaces the cache and hands the new list to
     * RefreshListSubscriber.
     */
    @Override
    public void queryMiyunClassify() {
        this.queryClassifyObserver = new RefreshListSubscriber(this);
        Observable.<ArrayList<ClassifyItem>>create(emitter -> emitClassifyList(emitter))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(this.queryClassifyObserver);
    }

    /**
     * Creates the folder on the server and returns a local item only when the returned directory
     * id is positive. An id of 0 or below yields null, and emitCreatedClassify then emits nothing.
     */
    private ClassifyItem buildClassifyItem(String str) {
        Logger.i(this.TAG, "start crate classify from server:" + str);
        long directoryId = MessageManager.getInstance().createClassifyFromServer(str);
        if (directoryId > 0) {
            ClassifyItem classifyItem = new ClassifyItem();
            classifyItem.setName(str);
            classifyItem.setDirectoryId(directoryId);
            return classifyItem;
        }
        return null;
    }

    /**
     * Converts the server directories into ClassifyItems, copying name, count, id and parent id. A
     * null list falls back to the two built-in folders, while an empty list yields an empty
     * result.
     */
    private ArrayList<ClassifyItem> fetchClassifyListFromServer() {
        Logger.i(this.TAG, "start get classify from server");
        List<Akeychat.MiyunDirectory> directories = MessageManager.getInstance().queryClassifyFromServer();
        ArrayList<ClassifyItem> arrayList = new ArrayList<>();
        if (directories == null) {
            ClassifyItem defaultItem = new ClassifyItem();
            defaultItem.setDirectoryId(0L).setParentId(0L).setCount(0L).setName(AppContext.get().getString(R.string.miyun_classify_default));
            arrayList.add(defaultItem);
            ClassifyItem collectionItem = new ClassifyItem();
            collectionItem.setDirectoryId(1L).setParentId(0L).setCount(0L).setName(AppContext.get().getString(R.string.miyun_classify_collection));
            arrayList.add(collectionItem);
        } else {
            Iterator<Akeychat.MiyunDirectory> it = directories.iterator();
            while (it.hasNext()) {
                Akeychat.MiyunDirectory next = it.next();
                ClassifyItem classifyItem = new ClassifyItem();
                classifyItem.setName(next.getName());
                classifyItem.setCount(next.getCount());
                classifyItem.setDirectoryId(next.getDirectoryId());
                classifyItem.setParentId(next.getParentDirectoryId());
                arrayList.add(classifyItem);
            }
        }
        return arrayList;
    }

    // Emits 2 when the name is already used by a classify, otherwise 0.
    private void emitNameCheckResult(String str, ObservableEmitter emitter) throws Exception {
        // The match is exact and case-sensitive against every cached folder name. A null str
        // throws NullPointerException here, which reaches NameCheckObserver's onError, and that
        // method does nothing.
        for (Map.Entry<Long, ClassifyItem> entry : getClassifyItemMap().entrySet()) {
            if (str.equals(entry.getValue().getName())) {
                emitter.onNext(duplicateNameCode);
                emitter.onComplete();
            }
        }
        emitter.onNext(validCode);
        emitter.onComplete();
    }

    private void emitCreatedClassify(String str, ObservableEmitter emitter) throws Exception {
        // The new item is cached and the full cached list is emitted only when both the cache and
        // the created item exist. Otherwise the stream completes without a value, so the view's
        // list is not refreshed.
        ClassifyItem createdItem = buildClassifyItem(str);
        if (!(getClassifyItemMap() == null || createdItem == null)) {
            MessageManager.getInstance().addOneClassifyItem(createdItem);
            emitter.onNext(MessageManager.getInstance().getClassifyItemList());
        }
        emitter.onComplete();
    }

    private void emitClassifyList(ObservableEmitter emitter) throws Exception {
        ArrayList<ClassifyItem> classifyItems = fetchClassifyListFromServer();
        // The cache is cleared only after the server fetch returns, so the old folders remain if
        // the fetch throws.
        MessageManager.getInstance().clearClassifyItems();
        Iterator<ClassifyItem> it = classifyItems.iterator();
        while (it.hasNext()) {
            MessageManager.getInstance().addOneClassifyItem(it.next());
        }
        emitter.onNext(classifyItems);
        emitter.onComplete();
    }

    public void modifyClassifyOnServer(long classifyId, String str, ObservableEmitter emitter) throws Exception {
        Logger.i(this.TAG, "start modify classify from server:" + classifyId + " name:" + str);
        // On a successful server rename, the cached item with the same id is renamed and the whole
        // cached list is emitted. A false result completes without a value.
        if (MessageManager.getInstance().modifyClassifyFromServer(classifyId, str)) {
            MessageManager.getInstance().getClassifyItem(classifyId).setName(str);
            emitter.onNext(MessageManager.getInstance().getClassifyItemList());
        }
        emitter.onComplete();
    }

    private void emitCapacity(ObservableEmitter emitter) throws Exception {
        // Passes null to the capacity query and emits whatever entry it returns.
        emitter.onNext(SyncManager.getSingleton().queryAkeyCloudCapacity(null));
        emitter.onComplete();
    }

    /** The chat message to be saved into the folder the user picks. */
    public ChatMessage messageToSave;

    /**
     * Remembers the message before reloading the folders; the field keeps that value until the
     * next call replaces it.
     */
    @Override
    public void queryMiyunClassify(ChatMessage message) {
        messageToSave = message;
        queryMiyunClassify();
    }

    /**
     * Creation runs in the background, and ClassifyCreateSubscriber receives the updated cached
     * list when the server returns a positive id.
     */
    @Override
    public void createMiyunClassify(final String classifyName) {
        this.createClassifyObserver = new ClassifyCreateSubscriber(this);
        Observable.<ArrayList<ClassifyItem>>create(emitter -> emitCreatedClassify(classifyName, emitter))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(this.createClassifyObserver);
    }

    @Override
    public void deleteMiyunClassify(final long classifyFileId) {
        this.deleteClassifyObserver = new ClassifyDeleteSubscriber(this);
        Observable.<ArrayList<ClassifyItem>>create(emitter -> deleteClassifyOnServer(classifyFileId, emitter))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(this.deleteClassifyObserver);
    }

    public void deleteClassifyOnServer(long classifyId, ObservableEmitter emitter) throws Exception {
        Logger.i(this.TAG, "start delete classify from server:" + classifyId);
        if (MessageManager.getInstance().deleteClassifyFromServer(classifyId)) {
            // The deleted folder's count is added to folder 0 before the deleted folder leaves the
            // cache. For example, 4 files in folder 0 and 3 in the deleted folder leave folder 0
            // with 7.
            ClassifyItem defaultItem = MessageManager.getInstance().getClassifyItem(0L);
            ClassifyItem deletedItem = MessageManager.getInstance().getClassifyItem(classifyId);
            defaultItem.setCount(defaultItem.getCount() + deletedItem.getCount());
            MessageManager.getInstance().removeOneClassifyItem(classifyId);
            emitter.onNext(MessageManager.getInstance().getClassifyItemList());
        }
        emitter.onComplete();
    }

}
