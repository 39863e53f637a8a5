/*
 * Contract for the cloud drive's folder list: it checks names, creates, renames and deletes
 * folders, and queries the drive's capacity. Every method returns void, so results reach the
 * caller some other way, and destory ends the object's work.
 */
package ak.contract;

import ak.im.module.ChatMessage;

/**
 * The cloud drive's folders: listed, created, renamed and deleted on the server, and the folder a
 * chat message is saved into.
 */
public interface MiyunClassifyContract {
    void checkNameValidity(String name);

    void destory();

    void initEmptyClassify();

    /**
     * Folders are addressed by a long file id when renamed or deleted, and by name when created.
     */
    void modifyMiyunClassify(String newName, long classifyFileId);

    void queryMiyunCapacity();

    void queryMiyunClassify();

    /**
     * Lists the folders for saving the message into one of them.
     */
    void queryMiyunClassify(ChatMessage message);

    void createMiyunClassify(String classifyName);

    void deleteMiyunClassify(long classifyFileId);
}
