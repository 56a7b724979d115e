package cn.melvera.xin.log;

import java.util.List;

/**
 * Room DAO of the `da` table (generated as DataAnalysisDao_Impl).
 */
public interface DataAnalysisDao {

    void insert(DataAnalysis entity);

    void deleteBefore(long occurTime);

    List<DataAnalysis> queryOldest(int limit);

    int count();
}
