package model;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Written for the app's missing Storage listing entry: a file (isfile) or a folder. Serializable
 * for the fragment arguments: the reference itself is not, so its path is kept and sf is rebuilt
 * from it when the entry is read back.
 */
public class FileEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isfile;
    public transient StorageReference sf;
    private final String path;

    public FileEntry(boolean isfile, StorageReference sf) {
        this.isfile = isfile;
        this.sf = sf;
        this.path = sf.getPath();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        StorageReference root = FirebaseStorage.getInstance().getReference();
        String p = path.startsWith("/") ? path.substring(1) : path;
        sf = p.isEmpty() ? root : root.child(p);
    }
}
