/*
 * List adapter that shows one row per stored position, read from the DataBasePosHandler passed to
 * updateDB. Each row shows the position's name, an icon chosen by its network source, and a
 * progress bar that is visible only while the position is tracked. Until updateDB is called, the
 * adapter reports zero rows. getItem and getView fetch the full list from the handler on every
 * call and index it by row position.
 */
package com.mivilia.timesheetgeofence;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class BinderData extends BaseAdapter {
	private DataBasePosHandler mDBPos;
	private LayoutInflater mInflater;
	private Drawable mWifiIcon;
    private Drawable mCellIcon;
	private Drawable mTransIcon;
    private Drawable mManualIcon;
	/**
	 * Holder of the row currently being bound, kept as a field and replaced on each getView call.
	 */
	private ViewHolder mHolder;
	static class ViewHolder {
		TextView tvName;
		ImageView ivImage;
		ProgressBar pbProgress;
	}

	/**
	 * Only the four-icon constructor sets up the inflater that getView needs to build new rows.
	 */
	public BinderData(){}

	public BinderData(Activity act, Drawable wIcon, Drawable cIcon, Drawable tIcon, Drawable mIcon){
        this.mWifiIcon = wIcon;
        this.mCellIcon = cIcon;
        this.mTransIcon = tIcon;
        this.mManualIcon = mIcon;
		mInflater = (LayoutInflater)act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	public void updateDB(DataBasePosHandler db){
		this.mDBPos = db;
	}

	@Override
	public int getCount(){
		return mDBPos != null? mDBPos.getPosCount() : 0;
	}

	@Override
	public Pos getItem(int position){
		List<Pos> positions = mDBPos.getAllPos();
        Pos item = positions.get(position);
		return item;
	}

	@Override
	public long getItemId(int position){
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new row is inflated once and its child views are cached in a ViewHolder tag; a
		// recycled row reuses that tag instead of looking the views up again.
		if(convertView == null){
			view = mInflater.inflate(R.layout.list_row, null);
			mHolder = new ViewHolder();
			mHolder.tvName = (TextView)view.findViewById(R.id.tvCity);
			mHolder.ivImage = (ImageView)view.findViewById(R.id.list_image);
			mHolder.pbProgress = (ProgressBar)view.findViewById(R.id.row_progressbar);
			view.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)view.getTag();
		}

		List<Pos> positions = mDBPos.getAllPos();
        Pos item = positions.get(position);
        mHolder.tvName.setText(item.getName());
        if(item.getNetwork().equals(Pos.NETWORK_WIFI)){
            mHolder.ivImage.setImageDrawable(mWifiIcon);
        }else if(item.getNetwork().equals(Pos.NETWORK_CELL)){
            mHolder.ivImage.setImageDrawable(mCellIcon);
        }else if(item.getNetwork().equals(Pos.NETWORK_MANUAL)){
            mHolder.ivImage.setImageDrawable(mManualIcon);
        }else{
            //Transition icon if network source not present or valid
            mHolder.ivImage.setImageDrawable(mTransIcon);
        }
        // INVISIBLE rather than GONE keeps the bar's space, so rows stay the same size whether or
        // not it shows.
        if(Pos.stringToBool(item.getTracked()))
            mHolder.pbProgress.setVisibility(View.VISIBLE);
        else
            mHolder.pbProgress.setVisibility(View.INVISIBLE);
		return view;
	}
}
