/*
 * Groups map points into screen-space clusters, keeps track of which Baidu marker belongs to which
 * cluster, and keeps a second set of clusters filtered by label next to the full set. New data
 * enters through updateMapData. Items already in a cluster are refreshed in place, points at
 * exactly (0,0) are dropped, and the rest are sorted by hashCode. groupDatas then clusters them
 * greedily, toDescribers wraps the groups, and mergeGroups folds existing clusters into them. The
 * flag filterByLabelActive decides whether later calls read mapDescribers or filteredDescribers.
 * Whenever a cluster changes or is absorbed, removeMarker asks IOnMarkerOperation to drop its
 * marker and sets the field to null, so a describer with a null marker has nothing drawn for it.
 */
package com.valrirel.fangyan.core.discovery;

import android.content.Context;
import android.graphics.Point;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapCategory;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapCountData;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapData;
import com.valrirel.fangyan.core.util.BaiduMapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 地图请求数据的管理器类，负责数据分组以及与 marker 的对应关系
 */
public class DiscoverMapDataManger implements Comparator<DiscoverMapData> {

	private static String TAG = DiscoverMapDataManger.class.getSimpleName();

	/**
	 * Full set of clusters and count badges. It is copy-on-write, so loops over it stay valid
	 * while mergeGroups, groupByDistance and divideIfNeeded remove entries from it.
	 */
	private List<MapDataDescriber> mapDescribers = new CopyOnWriteArrayList<MapDataDescriber>();

	/**
	 * Clusters built only from data matching selectedLabel. This list is read instead of
	 * mapDescribers while filterByLabelActive is true.
	 */
	private List<MapDataDescriber> filteredDescribers;

	/**
	 * Set by filterByLabel and cleared by resetLabelFilter. It decides whether updateMapData also
	 * regroups the label subset, and which list trimToMaxCount, getMapDescribers and
	 * findDescriberByMarker use.
	 */
	private boolean filterByLabelActive = false;

	private Label selectedLabel = null;

	private IOnMarkerOperation markerOperation = null;

	/**
	 * Upper bound on describers that trimToMaxCount works towards.
	 */
	private int maxMarkerCount = 200;

	/**
	 * Holds either a cluster or a count badge. A cluster has mapData as the seed point that its
	 * screen box is built around, and datas holding the seed plus every member. A count badge has
	 * only countData set. marker is null until a marker is attached, and removeMarker sets it back
	 * to null.
	 */
	public static class MapDataDescriber {
		public DiscoverMapData mapData;
		public List<DiscoverMapData> datas;
		public DiscoverMapCountData countData;
		public Marker marker;
	}

	/**
	 * @param markerOperation
	 *            ：实现 IOnMarkerOperation 接口类
	 */
	public DiscoverMapDataManger(IOnMarkerOperation markerOperation) {
		super();
		this.markerOperation = markerOperation;
		filteredDescribers = new ArrayList<DiscoverMapDataManger.MapDataDescriber>();
	}

	/**
	 * Drops the markers of every describer in both lists and empties both lists.
	 * filterByLabelActive and selectedLabel are left unchanged.
	 */
	public void clearAll() {
		List<MapDataDescriber> list = mapDescribers;
		for (MapDataDescriber md : list) {
			if (md != null) {
				if (md.marker != null) {
					removeMarker(md);
				}
			}
		}
		list.clear();

		list = filteredDescribers;
		if (list != null) {
			for (MapDataDescriber md : list) {
				if (md != null) {
					if (md.marker != null) {
						removeMarker(md);
					}
				}
			}
			list.clear();
		}

	}

	/**
	 * 
	 * @param bounds
	 *            地图边界
	 * @param mapDataDescribers
	 *            源数据，
	 * @return 过滤数据边界以后的数据
	 */
	public synchronized List<MapDataDescriber> filterInBounds(
			LatLngBounds bounds, List<MapDataDescriber> mapDataDescribers) {
		// Copying into a copy-on-write list lets the loop remove entries while it iterates over a
		// snapshot, and leaves the caller's list untouched.
		List<MapDataDescriber> list = new CopyOnWriteArrayList<MapDataDescriber>(
				mapDataDescribers);

		for (MapDataDescriber mdd : list) {
			// Describers without mapData, such as count badges, are always kept.
			if (mdd.mapData != null) {
				if (!bounds.contains(new LatLng(mdd.mapData.latitude,
						mdd.mapData.longitude))) {
					list.remove(mdd);
				}
			}
		}
		return list;
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param projection
	 *            地图 project
	 * @param datas
	 *            数据源
	 * @return Describer对象
	 */
	public synchronized List<MapDataDescriber> updateMapData(Context context,
			Projection projection, List<DiscoverMapData> datas) {
		// datas is rebound to a new list here, so the sort below never reorders the caller's list.
		// Items equal to data already in a cluster are swapped into that cluster and do not start
		// a new group.
		datas = removeZeroLocation(excludeGrouped(datas, mapDescribers)); // 获取数据
																			// 排除已经分了组的
																			// 数据

		Collections.sort(datas, this);

		// Groups are formed at the current projection. Existing clusters whose seed lies inside a
		// new group's box are folded into that group and taken out of mapDescribers before the new
		// groups are added.
		List<MapDataDescriber> groupDatas = mergeGroups(
				context,
				projection,
				toDescribers(groupDatas(context, projection, datas)),
				mapDescribers);

		mapDescribers.addAll(groupDatas); // 将所有匹配的放进入管理器

		if (filterByLabelActive) { // 如果之前选中过标签，则记录经过选中后的分组列表。
			// The same pass is repeated on the selected-label subset against filteredDescribers,
			// and groupDatas is rebound. With a filter active, the caller therefore gets the
			// filtered groups rather than the full ones.
			groupDatas = mergeGroups(
					context,
					projection,
					toDescribers(groupDatas(
							context,
							projection,
							selectByLabel(selectedLabel, datas))),
					filteredDescribers);

			filteredDescribers.addAll(groupDatas);
		}

		return groupDatas;
	}

	/**
	 * 添加 地图上角标数据 与 MapDataDescriber 的对应关系
	 * 
	 * @param context
	 * @param projection
	 * @param countDatas
	 *            数据源
	 * @return
	 */
	public synchronized List<MapDataDescriber> addCountDescribers(
			Context context, Projection projection,
			List<DiscoverMapCountData> countDatas) {
		// Badges carry only countData, so grouping, trimming and label counting skip them, while
		// countInBounds adds their count whatever the bounds. The context and projection arguments
		// are not read.
		List<MapDataDescriber> countDescribers = new ArrayList<MapDataDescriber>();

		for (DiscoverMapCountData cd : countDatas) {
			MapDataDescriber describer = new MapDataDescriber();
			describer.countData = cd;
			countDescribers.add(describer);
		}
		mapDescribers.addAll(countDescribers);

		return countDescribers;
	}

	public synchronized List<MapDataDescriber> getMapDescribers(
			Context context, Projection projection, boolean needDivide) {
		// With a filter active both lists are reworked, but only the result for filteredDescribers
		// is returned.
		boolean canDo = filterByLabelActive;
		List<MapDataDescriber> list = null;

		if (needDivide) {
			// needDivide splits clusters whose members no longer overlap at the current
			// projection. Otherwise, clusters that now overlap are joined.
			list = divideIfNeeded(context, projection, mapDescribers);

			if (canDo) {
				list = divideIfNeeded(context, projection, filteredDescribers);
			}
		} else {
			list = groupByDistance(context, projection, mapDescribers);
			if (canDo) {
				list = groupByDistance(context, projection, filteredDescribers);
			}
		}

		return list;
	}

	public List<MapDataDescriber> resetLabelFilter() {
		synchronized (this) {
			filterByLabelActive = false;
			selectedLabel = null;
		}

		// Returns the live list itself, not a copy. filteredDescribers keeps its contents and
		// markers.
		return mapDescribers;
	}

	/**
	 * 设置 地图的 最多marker次数
	 * 
	 * @param bounds
	 */
	public void trimToMaxCount(Context context, LatLngBounds bounds) {
		List<MapDataDescriber> list = filterByLabelActive ? filteredDescribers
				: mapDescribers;

		if (list == null || list.size() <= maxMarkerCount) {
			return;
		}

		// Works on a copy, so each pass can drop the farthest candidate from consideration without
		// touching the real list yet.
		List<MapDataDescriber> mds = new ArrayList<MapDataDescriber>();
		mds.addAll(filterByLabelActive ? filteredDescribers : mapDescribers);

		LatLng center = bounds.getCenter();

		int count = mds.size();

		// Runs size minus maxMarkerCount times; for example, 205 describers give 5 passes, each
		// looking at the next farthest remaining describer. Only those outside bounds are removed
		// along with their markers, so far describers still on screen are kept and the list can
		// stay above 200.
		while (count-- > maxMarkerCount) { // 删除到最大值
			MapDataDescriber md = findFarthest(center, mds);
			// null means no candidate with a positive distance is left, for example when only
			// count badges remain.
			if (md != null) {
				mds.remove(md);
				if (!bounds.contains(new LatLng(md.mapData.latitude,
						md.mapData.longitude))) {
					list.remove(md);
					removeMarker(md);
				}
			}
		}
	}

	/**
	 * 
	 * @param center
	 * @param mds
	 * @return 寻找 距离 center 最远的
	 */
	private MapDataDescriber findFarthest(LatLng center,
			List<MapDataDescriber> mds) {
		// Returns the entry with the largest BaiduMapUtil.getDistance value against center. Because the
		// search starts from 0, an empty list or no value above 0 yields null. Entries without
		// mapData, such as count badges, are skipped.
		MapDataDescriber md = null;
		double length = 0;

		for (MapDataDescriber md2 : mds) {
			if (md2.mapData == null) {
				continue;
			}
			double ll = BaiduMapUtil.getDistance(center.latitude, center.longitude,
					md2.mapData.latitude, md2.mapData.longitude);
			// Double.compare returns 1 only when ll is strictly greater, so on equal distances the
			// earlier entry wins.
			if (Double.compare(ll, length) == 1) {
				md = md2;
				length = ll;
			}
		}

		return md;
	}

	/**
	 * 
	 * @param context
	 * @param projection
	 * @param label
	 * @return 找到包含label 标签的所有数据，并进行地图上的分组。
	 */
	public List<MapDataDescriber> filterByLabel(Context context,
			Projection projection, Label label) {
		// Members are taken from every cluster in mapDescribers, not only those on screen, and
		// regrouped from scratch at the current projection.
		List<DiscoverMapData> list = collectByLabel(label);
		Map<DiscoverMapData, List<DiscoverMapData>> group = groupDatas(context,
				projection, list);

		List<MapDataDescriber> describers = toDescribers(group);

		// The old filtered clusters lose their markers before the list is replaced, so none of
		// their markers stay on the map.
		if (filteredDescribers != null) {
			for (MapDataDescriber md : filteredDescribers) {
				removeMarker(md);
			}
			filteredDescribers.clear();
		}

		filteredDescribers.addAll(describers);

		// Only the flag update is synchronized; the list work above runs without the lock.
		synchronized (this) {
			filterByLabelActive = true;
			selectedLabel = label;
		}

		return filteredDescribers;
	}

	/**
	 * @param marker
	 * @return 根据 marker 在地图管理器中找到对应的 describer
	 */
	public MapDataDescriber findDescriberByMarker(Marker marker) {
		// Markers are matched by reference and only in the currently active list, so a marker that
		// belongs to the other list yields null.
		if (marker != null) {
			List<MapDataDescriber> list = filterByLabelActive ? filteredDescribers
					: mapDescribers;
			for (MapDataDescriber md : list) {
				if (md != null) {
					if (md.marker == marker) {
						return md;
					}
				}
			}
		}
		return null;
	}

	public List<Label> buildLabels(Context context, LatLngBounds bounds,
			List<DiscoverMapCategory> categorys) {
		// The capacity leaves room for the extra "all" label inserted at index 0.
		List<Label> labels = new ArrayList<Label>(categorys.size() + 1);
		for (DiscoverMapCategory cc : categorys) {
			Label label = new Label();
			label.label = cc.category_name;

			// Each category label counts only members, inside bounds, whose lable_id equals the
			// category name.
			int count = countLabel(label, bounds);
			label.count = count;
			labels.add(label);
		}

		Label label = new Label();
		label.label = context
				.getString(R.string.discover_map_all_lable_video);
		// The "all" label uses countInBounds, which also adds the totals of count badges.
		label.count = countInBounds(bounds, mapDescribers);
		labels.add(0, label);

		return labels;
	}

	private int countInBounds(LatLngBounds bounds,
			List<MapDataDescriber> describers) {
		// A cluster whose seed lies in bounds adds its member count, and a badge adds its count
		// whatever the bounds. For example, in-bounds seeds with 3 and 2 members plus a badge of
		// 10 give 15. A cluster whose seed lies outside adds nothing.
		int count = 0;
		LatLng ll = null;
		for (MapDataDescriber md : describers) {
			if (md.mapData != null) {
				ll = new LatLng(md.mapData.latitude, md.mapData.longitude);
				if (bounds.contains(ll)) {
					count += md.datas.size();
					continue;
				}
			}
			if (md.countData != null) {
				count += md.countData.count;
			}
		}

		return count;
	}

	/**
	 * Counts members of clusters whose seed is inside bounds, matching lable_id to label.label by
	 * reference or equals. The result is also stored in label.count.
	 */
	public int countLabel(Label label, LatLngBounds bounds) {
		int count = 0;

		List<MapDataDescriber> fitDescribers = filterInBounds(bounds,
				mapDescribers);
		List<DiscoverMapData> datas = null;

		for (MapDataDescriber md : fitDescribers) {
			datas = md.datas;
			// Skips describers without datas, such as a count badge.
			if (datas == null) {
				continue;
			}

			for (DiscoverMapData dd : datas) {
				if (dd.lable_id == null) {
					continue;
				}

				if (dd.lable_id == label.label || dd.lable_id.equals(label.label)) {
					count++;
				}
			}
		}

		label.count = count;
		return count;
	}

	private boolean containsData(DiscoverMapData data,
			List<DiscoverMapData> describers) {
		// Matching uses DiscoverMapData.equals. A data with a null vid never matches, so it is
		// always treated as new.
		for (DiscoverMapData md : describers) {
			if (data.vid != null) {
				if (data.equals(md)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean replaceData(DiscoverMapData data,
			List<DiscoverMapData> describers) {
		// The incoming object takes the old one's place, at the end of the list. Returning right
		// after the change keeps the loop from going on over the modified list.
		for (DiscoverMapData md : describers) {
			if (data.vid != null) {
				if (data.equals(md)) {
					describers.remove(md);
					describers.add(data);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 在当前地图的管理下搜索所有包含label的数据放入列表中
	 * 
	 * @param label
	 * @return
	 */
	private List<DiscoverMapData> collectByLabel(Label label) {
		List<DiscoverMapData> list = new ArrayList<DiscoverMapData>();

		for (MapDataDescriber md : mapDescribers) {
			if (md == null) {
				continue;
			}

			// Count badges have no datas and are skipped.
			if (md.datas != null) {
				for (DiscoverMapData dd : md.datas) {
					if (label.label == dd.lable_id
							|| label.label.equals(dd.lable_id)) {
						list.add(dd);
					}
				}
			}
		}

		return list;
	}

	/**
	 * 
	 * @param label
	 * @param datas
	 * @return 从datas 数据中 搜索包含label的数据 作为返回
	 */
	private List<DiscoverMapData> selectByLabel(Label label,
			List<DiscoverMapData> datas) {
		List<DiscoverMapData> list = new ArrayList<DiscoverMapData>();

		// Unlike collectByLabel, this reads the list it is given rather than the stored clusters.
		// Null entries are skipped.
		for (DiscoverMapData dd : datas) {
			if (dd == null) {
				continue;
			}
			if (label.label == dd.lable_id || label.label.equals(dd.lable_id)) {
				list.add(dd);
			}
		}

		return list;
	}

	/**
	 * 
	 * @param all
	 *            所有的数据
	 * @param already
	 *            已经分好组了的数据
	 * @return 排除已经分好组的数据
	 */
	private List<DiscoverMapData> excludeGrouped(List<DiscoverMapData> all,
			List<MapDataDescriber> already) {
		// The result keeps only data not found in any cluster. Each match is also written into
		// every cluster that holds it, so those clusters keep the newest object.
		List<DiscoverMapData> list = new ArrayList<DiscoverMapData>(all);

		for (DiscoverMapData dd : all) {
			for (MapDataDescriber md : already) {
				if (md == null) {
					continue;
				}

				if (md.datas != null) {
					if (containsData(dd, md.datas)) {
						list.remove(dd);
						replaceData(dd, md.datas);
					}
				}
			}
		}

		return list;
	}

	/**
	 * 
	 * @param list
	 * @return 去掉经纬度为 0 ，0 的数据
	 */
	private List<DiscoverMapData> removeZeroLocation(List<DiscoverMapData> list) {
		// Only an exact (0,0) pair is dropped; for example, (0, 113.2) stays, and null entries are
		// copied through.
		List<DiscoverMapData> newData = new ArrayList<DiscoverMapData>(list);
		for (DiscoverMapData dd : list) {
			if (dd == null) {
				continue;
			}

			if (Double.compare(dd.latitude, 0D) == 0
					&& Double.compare(dd.longitude, 0D) == 0) {
				newData.remove(dd);
			}
		}

		return newData;
	}

	/**
	 * 按 hashCode 比较两个 data 的先后顺序
	 * 
	 * @param lhs
	 * @param rhs
	 * @return
	 */
	public int compareData(DiscoverMapData lhs, DiscoverMapData rhs) {
		// Orders by hashCode ascending, with ties comparing as 0, so the order depends on
		// DiscoverMapData.hashCode.
		return lhs.hashCode() > rhs.hashCode() ? 1 : lhs.hashCode() == rhs
				.hashCode() ? 0 : -1;
	}

	/**
	 * 
	 * @param context
	 * @param projection
	 * @param mapDataDescribers
	 *            ：希望经过处理并且返回的 MapDataDescriber 列表
	 * @param supportedDescribers
	 *            ：在经过计算以后，有可能会有新的 Describer 需要加到地图中，因此需要参考地图中已有的 describer
	 *            列表，以免在地图中进行重复操作。
	 * @return
	 */
	private List<MapDataDescriber> mergeGroups(Context context,
			Projection projection, List<MapDataDescriber> mapDataDescribers,
			List<MapDataDescriber> supportedDescribers) {
		// The describers in mapDataDescribers are changed in place, and the same list is returned.
		List<MapDataDescriber> list = mapDataDescribers;
		// The snapshot lets the inner loop keep going while matched entries are removed from both
		// lists.
		List<MapDataDescriber> supportedList = new CopyOnWriteArrayList<DiscoverMapDataManger.MapDataDescriber>(
				supportedDescribers);

		int height = DeviceUtils.dp2px(context,
				DiscoverMapConstance.discoverClusterHeightDp);
		int width = DeviceUtils.dp2px(context,
				DiscoverMapConstance.discoverClusterWidthDp);
		LatLngBounds bounds = null;

		for (MapDataDescriber md : list) { // list 中为 已经分好组的数据列表
			bounds = computeBounds(md.mapData, projection, width, height); // 经过边界计算以后，其中的
																			// supportedDescribers
																			// 有可能会变化，因此每次计算
																			// bounds
																			// 要重新计算

			for (MapDataDescriber lm : supportedList) {
				if (lm.mapData == null) {
					continue;
				}

				// For example, with a box of width pixels to each side and height pixels up and
				// down around md's seed, an lm whose seed falls on screen within that box has its
				// members appended to md.
				if (bounds.contains(new LatLng(lm.mapData.latitude,
						lm.mapData.longitude))) { // 如果lm地址在 md 的 bounds 地址内，则将它们合并为一组
													// md中。
					md.datas.addAll(lm.datas);

					removeMarker(lm); // lm 与 md 重叠，移除 lm 的 marker

					// Removing lm from the caller's list is what takes the absorbed cluster out of
					// mapDescribers or filteredDescribers.
					supportedDescribers.remove(lm);
					supportedList.remove(lm);
					removeMarker(md); // md 的数据已变化，移除其旧 marker
				}
			}
		}

		return list;
	}

	/**
	 * 
	 * @param context
	 * @param projection
	 * @param mapDataDescribers
	 * @return 将距离较近的数据合为一组
	 */
	private List<MapDataDescriber> groupByDistance(Context context,
			Projection projection, List<MapDataDescriber> mapDataDescribers) {
		List<MapDataDescriber> describers = null;
		if (mapDataDescribers == null || mapDataDescribers.size() == 0) {
			describers = new ArrayList<MapDataDescriber>(0);
			return describers;
		}

		int width = DeviceUtils.dp2px(context,
				DiscoverMapConstance.discoverClusterWidthDp);
		int height = DeviceUtils.dp2px(context,
				DiscoverMapConstance.discoverClusterHeightDp);

		// Each pass takes the first remaining describer as the seed and absorbs every later one
		// inside its box. Absorbed describers are removed from the caller's list, so
		// mapDataDescribers shrinks in place. The returned list holds only seeds that absorbed at
		// least one other: for example, A, B, C with B near A returns [A] and leaves the caller's
		// list as [A, C].
		List<MapDataDescriber> mapDataList = new ArrayList<MapDataDescriber>(
				mapDataDescribers);

		List<MapDataDescriber> toRemove = new CopyOnWriteArrayList<DiscoverMapDataManger.MapDataDescriber>();

		describers = new ArrayList<MapDataDescriber>();

		LatLngBounds bounds = null;

		while (true) {
			// The emptiness check above and the break below ensure the list is non-empty here.
			MapDataDescriber md = mapDataList.remove(0);
			toRemove.add(md);
			bounds = computeBounds(md.mapData, projection, width, height);
			for (MapDataDescriber mm : mapDataList) {
				if (mm == null || mm.mapData == null) {
					continue;
				}

				if (bounds.contains(new LatLng(mm.mapData.latitude,
						mm.mapData.longitude))) {
					md.datas.addAll(mm.datas); // 合并到 md 中
					removeMarker(mm);

					mapDataDescribers.remove(mm);

					toRemove.add(mm);

					if (!describers.contains(md)) {
						describers.add(md);
					}
					// The seed's members changed, so its old marker is dropped.
					removeMarker(md);
				}
			}

			// Absorbed entries leave the working list, so they cannot seed a later pass.
			mapDataList.removeAll(toRemove);
			toRemove.clear();

			if (!(mapDataList.size() > 0)) { // Stop condition
				break;
			}
		}

		return describers;
	}

	/**
	 * Without a markerOperation nothing happens, and the marker field is kept.
	 */
	private void removeMarker(MapDataDescriber describer) {
		if (markerOperation != null) {
			if (describer != null) {
				markerOperation.removeMarker(describer.marker);
				describer.marker = null;
			}
		}
	}

	private List<MapDataDescriber> divideIfNeeded(Context context,
			Projection projection, List<MapDataDescriber> mapDataDescribers) {
		// Works on a copy because mapDataDescribers loses every split cluster during the loop.
		List<MapDataDescriber> list = new ArrayList<DiscoverMapDataManger.MapDataDescriber>(
				mapDataDescribers);

		List<MapDataDescriber> newDescribers = new ArrayList<DiscoverMapDataManger.MapDataDescriber>();

		for (MapDataDescriber md : list) {
			// A cluster with at most one member has nothing to split.
			if (md.datas == null || md.datas.size() <= 1) { // 只有一个数据 or
															// 数据为空
				continue;
			} else {
				Map<DiscoverMapData, List<DiscoverMapData>> map = groupDatas(
						context, projection, md.datas);
				Log.d(TAG, "divideIfNeeded : " + map.size());
				// A single group means the members still overlap at this zoom, so the cluster is
				// kept as it is.
				if (map.size() > 1) { // 经过划分最少应该拆分出2组以上

					MapDataDescriber mdd = null;
					for (DiscoverMapData d : map.keySet()) {
						mdd = new MapDataDescriber();
						mdd.mapData = d;
						mdd.datas = map.get(d);
						newDescribers.add(mdd);
					}

					removeMarker(md);
					mapDataDescribers.remove(md);
				}
			}
		}

		// The new pieces first rejoin each other where they still overlap; groupByDistance removes
		// absorbed pieces from newDescribers. They then absorb nearby existing clusters before
		// being added.
		groupByDistance(context, projection, newDescribers);
		mergeGroups(context, projection, newDescribers, mapDataDescribers);

		mapDataDescribers.addAll(newDescribers);
		// Only the new pieces are returned, not the whole list.
		return newDescribers;
	}

	/**
	 * @param map
	 * @return 将map中的对应关系，装载进入describer对象中
	 */
	private List<MapDataDescriber> toDescribers(
			Map<DiscoverMapData, List<DiscoverMapData>> map) {
		// Each key becomes the seed, and its list becomes the members, which include the seed
		// itself.
		List<MapDataDescriber> describers = new CopyOnWriteArrayList<DiscoverMapDataManger.MapDataDescriber>();

		MapDataDescriber mdd = null;
		for (DiscoverMapData d : map.keySet()) {
			mdd = new MapDataDescriber();
			mdd.mapData = d;
			mdd.datas = map.get(d);
			describers.add(mdd);
		}

		return describers;
	}

	/**
	 * 
	 * @param context
	 * @param projection
	 * @param mapDatas
	 * @return 以每组的种子数据为 key、组内的结点数据为 value 的分组
	 */
	private Map<DiscoverMapData, List<DiscoverMapData>> groupDatas(
			Context context, Projection projection, List<DiscoverMapData> mapDatas) {
		Map<DiscoverMapData, List<DiscoverMapData>> datas = null;

		if (mapDatas == null || mapDatas.size() == 0) {
			datas = new HashMap<DiscoverMapData, List<DiscoverMapData>>(0);
			return datas;
		}

		int width = DeviceUtils.dp2px(context,
				DiscoverMapConstance.discoverClusterWidthDp);
		int height = DeviceUtils.dp2px(context,
				DiscoverMapConstance.discoverClusterHeightDp);

		datas = new HashMap<DiscoverMapData, List<DiscoverMapData>>();

		List<DiscoverMapData> mapDataList = new ArrayList<DiscoverMapData>(mapDatas);
		LatLng lln = null;

		Log.d(TAG, "groupNew  datas size : " + mapDatas.size());
		int ii = 0;
		DiscoverMapData seed = null;
		// Each pass takes the first remaining item as the seed; every remaining item inside the
		// seed's box joins it, and all of them leave the working list. For example, A, B, C with B
		// in A's box and C outside gives {A:[A,B], C:[C]}. The input order therefore decides which
		// items become seeds.
		while (true) {
			seed = mapDataList.remove(0);
			List<DiscoverMapData> list = new CopyOnWriteArrayList<DiscoverMapData>();
			list.add(seed);

			LatLngBounds bounds = computeBounds(seed, projection, width,
					height);

			for (DiscoverMapData mm : mapDataList) {
				lln = new LatLng(mm.latitude, mm.longitude);
				if (bounds.contains(lln)) {
					list.add(mm);
				}
			}

			datas.put(seed, list);

			Log.d(TAG, "groupNew  index : " + ii + " seed : " + seed
					+ " size of each group : " + list.size() + "  group datas : "
					+ list);
			ii++;

			mapDataList.removeAll(list);

			if (!(mapDataList.size() > 0)) { // Stop condition
				break;
			}
		}

		Log.d(TAG, "groupNew  size : " + datas.size());

		return datas;
	}

	/**
	 * @param md
	 * @param projection
	 * @param width
	 * @param height
	 * @return ：以 md 的屏幕位置为中心，向左右各扩展 width、向上下各扩展 height 的经纬度范围
	 */
	private LatLngBounds computeBounds(DiscoverMapData md,
			Projection projection, int width, int height) {
		LatLngBounds bounds = null;

		// With no projection or no seed, the builder is built with no points included.
		if (projection == null) {
			bounds = new LatLngBounds.Builder().build();
			return bounds;
		}

		if (md == null) {
			bounds = new LatLngBounds.Builder().build();
			return bounds;
		}

		// 获取四个角的经纬度
		LatLng mlatLng = new LatLng(md.latitude, md.longitude);
		// For example, a seed at screen point (300, 500) with width 40 and height 30 gives the
		// corners (260,470), (340,470), (260,530) and (340,530), each converted back to a LatLng.
		Point mCenterPoint = projection.toScreenLocation(mlatLng);

		Point startPoint = new Point(mCenterPoint.x - width, mCenterPoint.y - height);
		Point endPoint = new Point(mCenterPoint.x + width, mCenterPoint.y + height);

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(projection.fromScreenLocation(startPoint)).include(
				projection.fromScreenLocation(new Point(endPoint.x, startPoint.y)));
		builder.include(projection.fromScreenLocation(new Point(startPoint.x,
				endPoint.y))).include(projection.fromScreenLocation(endPoint));

		bounds = builder.build();

		return bounds;
	}

	/**
	 * This is the order Collections.sort uses in updateMapData.
	 */
	@Override
	public int compare(DiscoverMapData lhs, DiscoverMapData rhs) {
		return compareData(lhs, rhs);
	}
}
