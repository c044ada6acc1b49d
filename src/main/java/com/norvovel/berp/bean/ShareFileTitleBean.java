/*
 * Response describing the contents of one shared folder, split into two lists, subfolders and
 * files. Both kinds carry an id, a stored name, a remark name, the creator and the creation time;
 * files also carry their type.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the folders and files inside one shared folder.
 */
public class ShareFileTitleBean extends BaseResponse {

    public DataDTO data;

    public static class DataDTO {
        public List<FolderDTO> folder;
        public List<FileDTO> file;

        public static class FolderDTO {
            public String id;
            public String folderName;
            public String remarkName;
            public String createUserName;
            public String createTime;
        }

        public static class FileDTO {
            public String id;
            public String fileType;
            public String fileName;
            public String remarkName;
            public String createUserName;
            public String createTime;
        }
    }
}
