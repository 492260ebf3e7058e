/*
 * RecyclerView adapter for templates, showing each template's title and a body preview that is cut
 * off after 139 characters. setMode switches between two modes. In select mode, edit, delete and
 * the preset label are hidden, and a row tap reports its position. In normal mode, a template
 * whose mTemplateID is "-1" shows the preset label without edit or delete, and any other template
 * shows edit and delete. Each callback casts mContext to OnTemplateOptionListener, so that context
 * has to implement it, or else a tap throws ClassCastException.
 */
package com.garvilor.dyapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilor.dyapp.R;
import com.garvilor.dyapp.data.Template;

import java.util.ArrayList;

public class KLCZTemplateAdapter extends RecyclerView.Adapter {

	private static final String TAG = KLCZTemplateAdapter.class.getSimpleName();
	/**
	 * The context passed to the constructor implements these methods; each one receives the
	 * adapter position at the time of the tap.
	 */
	public interface OnTemplateOptionListener{
		public void delete(int position);
		public void edit(int position);
		public void itemClickListener(int position);
	}
	private Context mContext;
	private boolean isSelectedMode;//是否可选择模板
	private ArrayList<Template> mDatas;
	public KLCZTemplateAdapter(Context mContext) {
		this.mContext = mContext;
		mDatas = new ArrayList<Template>();
	}

	/**
	 * Copies the given templates into the adapter's own list and redraws every row.
	 */
	public void setData(ArrayList<Template> datas){
		mDatas.clear();
		mDatas.addAll(datas);
		this.notifyDataSetChanged();
	}

	/**
	 * This returns the adapter's live list itself, so a caller who edits it must notify the
	 * adapter.
	 */
	public ArrayList<Template> getmDatas(){
		return mDatas;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template,parent,false));
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final Template template = mDatas.get(position);
		final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		itemViewHolder.title.setText(template.mTitle);
		// Bodies of 139 characters or fewer are shown whole; a body of 140 characters shows its
		// first 139 characters plus "...", which makes 142 characters. A null mBody throws here.
		if(template.mBody.length()<140){
			itemViewHolder.content.setText(template.mBody);
		}else{
			itemViewHolder.content.setText(template.mBody.substring(0,139)+"...");
		}

		if(isSelectedMode){
			itemViewHolder.delete.setVisibility(View.GONE);
			itemViewHolder.edit.setVisibility(View.GONE);
			// The hidden buttons also lose their listeners, so a holder last bound in normal mode
			// cannot fire edit or delete.
			itemViewHolder.delete.setOnClickListener(null);
			itemViewHolder.edit.setOnClickListener(null);
			itemViewHolder.preTemplate.setVisibility(View.GONE);
			itemViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((OnTemplateOptionListener)mContext).itemClickListener(itemViewHolder.getAdapterPosition());
				}
			});
		}else{
			if(TextUtils.equals(template.mTemplateID,"-1")){//识别预置的模板，mTemplateID为-1，本地创建的预置模板
				itemViewHolder.preTemplate.setVisibility(View.VISIBLE);
				itemViewHolder.delete.setVisibility(View.GONE);
				itemViewHolder.edit.setVisibility(View.GONE);
			}else{
				itemViewHolder.preTemplate.setVisibility(View.GONE);
				itemViewHolder.delete.setVisibility(View.VISIBLE);
				itemViewHolder.edit.setVisibility(View.VISIBLE);
			}
			// A holder bound earlier in select mode drops its row click.
			itemViewHolder.rootLayout.setOnClickListener(null);
			itemViewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OnTemplateOptionListener)mContext).delete(itemViewHolder.getAdapterPosition());
				}
			});
			itemViewHolder.edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OnTemplateOptionListener)mContext).edit(itemViewHolder.getAdapterPosition());
				}
			});
		}


	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	/**
	 * References to the row views are looked up once per holder and reused on every bind.
	 */
	private class ItemViewHolder extends RecyclerView.ViewHolder{

		private TextView title;
		private TextView content;
		private TextView preTemplate;
		private ImageView edit;
		private ImageView delete;
		private LinearLayout rootLayout;
		public ItemViewHolder(View itemView) {
			super(itemView);
			rootLayout = (LinearLayout)itemView.findViewById(R.id.rootLayout);
			title = (TextView) itemView.findViewById(R.id.title);
			content = (TextView) itemView.findViewById(R.id.content);
			preTemplate = (TextView) itemView.findViewById(R.id.preTemplate);
			edit = (ImageView) itemView.findViewById(R.id.edit);
			delete = (ImageView) itemView.findViewById(R.id.delete);
		}

	}

	/**
	 * No notify is called here, so rows already on screen keep their old mode until they are
	 * rebound, for example after setData.
	 */
	public void setMode(boolean isSelectedMode) {
		this.isSelectedMode = isSelectedMode;
	}
}
