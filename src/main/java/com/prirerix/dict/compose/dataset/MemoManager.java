/*
 * Singleton for memo rows: it offers lookup, upsert and deletion through MemoDao, using the
 * database owned by ComposeManager rather than opening its own.
 */
package com.prirerix.dict.compose.dataset;

/**
 * @see MemoEntity
 * @see MemoDao
 */
public class MemoManager {

    private static MemoManager sInstance;
    public static final MemoManager getInstance() {
        if (sInstance == null) {
            sInstance = new MemoManager();
        }
        return sInstance;
    }

    private MemoManager() {
    }

    /**
     *
     * @param id {@link MemoEntity#getId()}
     */
    public MemoEntity obtain(int id) {
        // Returns null when no memo has this id.
        return getDAO().query(id);
    }

    /**
     *
     * @param id {@link MemoEntity#getId()}
     */
    public MemoEntity add(int id, String name, String text) {
        // Upsert by id, like ComposeManager.add: modified is set to the current time on both
        // paths, and no validity flag is computed. An existing row is updated so that the DAO's
        // INSERT OR ABORT never sees a duplicate id.
        MemoDao dao = getDAO();
        MemoEntity entity = obtain(id);
        boolean update = (entity != null);
        if (entity == null) {
            entity = new MemoEntity(id, name, text);
        }
        entity.setName(name);
        entity.setText(text);
        entity.setModified(System.currentTimeMillis());
        if (update) {
            dao.update(entity);
        } else {
            dao.insert(entity);
        }
        return entity;
    }

    public void remove(MemoEntity entity) {
        if (entity == null)
            return;
        getDAO().delete(entity);
    }

    MemoDao getDAO() {
        return getDB().memoDao();
    }

    /**
     * Delegating here makes both managers share one ComposeDatabase and its open file.
     */
    ComposeDatabase getDB() {
        return ComposeManager.getInstance().getDB();
    }
}
