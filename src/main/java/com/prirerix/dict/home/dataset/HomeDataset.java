/*
 * Typed dataset of HomeEntry records; all behavior comes from BaseDataset.
 */
package com.prirerix.dict.home.dataset;

import com.prirerix.pudding.dataset.BaseDataset;

public class HomeDataset extends BaseDataset<HomeEntry> {

}
