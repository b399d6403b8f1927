package com.prirerix.pudding.scheme.dataset;

import com.prirerix.pudding.dataset.BaseDataset;

/**
 * Holds SchemeEntry items; all storage behaviour comes from BaseDataset.
 */
public class SchemeDataset extends BaseDataset<SchemeEntry> {

}
