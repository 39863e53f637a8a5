/*
 * Backs a list of AKey devices for an Android ListView. getCount, getItem and getView all read the
 * same keys list, and refreshList swaps that list before asking the view to redraw. getView reuses
 * recycled rows through a holder kept in the row's tag. It then fills each row from helpers that
 * branch on the key type string ("akey.bt", "akey.tf", "akey.sw" or anything else) and on
 * isWorking. The serial text also depends on the global ASCKey binding state and the current
 * user's binding ID.
 */
package app.ui.view;

import ak.im.R;
import ak.im.module.AKey;
import ak.im.modules.akey.ASCKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.ContactManager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AKeyAdapter extends BaseAdapter
{
	/**
	 * context
	 */
	private Context context;
	/**
	 * LayoutInflater 布局填充器
	 */
	private LayoutInflater inflater;
	/**
	 * AKey列表
	 */
	private List<AKey> keys;

	/**
	 * Keeps the list reference as given, so later changes to that list show once
	 * notifyDataSetChanged runs; a null list gives a count of zero.
	 */
	public AKeyAdapter(Context context, List<AKey> keys)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.keys = keys;
	}

	@Override
	public int getCount()
	{
		return (keys == null) ? 0 : keys.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Assumes a non-null list; getCount reports zero in that case, so the view does not ask
		// for items.
		return keys.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void refreshList(List<AKey> keys)
	{
		this.keys = keys;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AKey key = this.keys.get(position);
		AKeyHolder holder;
		// Only a freshly inflated row needs its child views looked up; a recycled row already
		// carries its holder from setTag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.akey_device_item, null);
			holder = new AKeyHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.device_avatar_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.device_name_txt);
			holder.snText = (TextView) convertView.findViewById(R.id.device_sn_txt);
			holder.bindingImg = (ImageView) convertView.findViewById(R.id.binding_img);
			convertView.setTag(holder);
		}
		else
		{
			holder = (AKeyHolder) convertView.getTag();
		}
		holder.icon.setImageResource(getIconRes(key));
		holder.nameText.setText(getTypeLabel(key));
		holder.nameText.setTextColor(getTextColor(key));
		holder.snText.setText(getSnText(key));
		holder.snText.setSelected(true);
		// For software keys ("akey.sw") only the instance that is the manager's working key
		// counts, compared by reference; every other type counts regardless. Together with
		// judgeAKeyBinding returning 1, this picks the binding icon.
		boolean bSelected = "akey.sw".equals(key.getType()) == true ? key == AKeyManager.getInstance().getWorkingAKey() : true;
		if (bSelected == true && AKeyManager.getInstance().judgeAKeyBinding(key) == 1)
		{
			// The binding icon follows isWorking: selected when working, forbidden otherwise.
			if (key.isWorking())
				holder.bindingImg.setImageResource(R.drawable.ic_user_selected);
			else
				holder.bindingImg.setImageResource(R.drawable.ic_user_forbidden);
			holder.bindingImg.setVisibility(View.GONE);
		}
		else
		{
			holder.bindingImg.setVisibility(View.GONE);
		}
		// The name view carries the key so that listeners on the row can read it back.
		holder.nameText.setTag(key);
		return convertView;
	}

	private class AKeyHolder
	{
		public ImageView icon;
		public TextView nameText;
		public TextView snText;
		public ImageView bindingImg;
	}

	/**
	 * getType() must not be null here because equals is called on it; the same holds for
	 * getTypeLabel and getSnText.
	 */
	private int getIconRes(AKey key)
	{
		if (key.getType().equals("akey.bt"))
		{
			if (key.isWorking())
				return R.drawable.bkey_normal;
			else
				return R.drawable.bkey_normal1;
		}
		else if (key.getType().equals("akey.tf"))
		{
			if (key.isWorking())
				return R.drawable.tkey_normal;
			else
				return R.drawable.tkey_normal1;
		}
		else if (key.getType().equals("akey.sw"))
		{
			return R.drawable.skey_normal;
		}
		else
		{// 都不属于则是usb类型
			return R.drawable.ukey_normal;
		}
	}

	private String getTypeLabel(AKey key)
	{

		String label;

		if (key.getType().equals("akey.bt"))
		{
			label = context.getResources().getString(R.string.abkey);

		}
		else if (key.getType().equals("akey.tf"))
		{
			label = context.getResources().getString(R.string.atkey);

		}
		else if (key.getType().equals("akey.sw"))
		{
			label = context.getResources().getString(R.string.askey);

		}
		else
		{// 都不属于则是usb类型
			label = context.getResources().getString(R.string.aukey);
		}
		return label;
	}

	private int getTextColor(AKey key)
	{
		Resources resources = context.getResources();
		// Working keys get gray text and idle ones light gray, matching the two icon variants from
		// getIconRes.
		if (key.isWorking())
			return resources.getColor(R.color.gray);
		else
			return resources.getColor(R.color.lightgray);
	}

	/*
	 * 进行序列号显示的判断：设备已绑定ASCKey或用户没有绑定ID时，不管什么类型的key都显示“未绑定”，
	 * 否则按类型显示序列号
	 */
	private String getSnText(AKey key)
	{ // 获取序列号
		Resources resources = context.getResources();

		// 1、设备已绑定ASCKey时，所有类型都显示未绑定
		if (ASCKey.Companion.isBindingASCKey())
		{
			return context.getString(R.string.asck_unbind);
		}
		// 2、用户没有绑定ID时，所有类型都显示未绑定
		if (TextUtils.isEmpty(ContactManager.getInstance().getUserMe().getBindingID()))
		{
			return context.getString(R.string.asck_unbind);
		}

		// 3、获取设备序列号
		String sn = key.getSerialNumber();
		// 4、序列号为空时显示未绑定
		if (sn == null || sn.length() == 0)
		{
			sn = context.getString(R.string.asck_unbind);
		}
		// 5、按类型显示序列号
		if (key.getType().equals("akey.bt"))
		{
			// The bt, tf and usb types all format the serial, or the unbind text substituted
			// above, into the same akey_sn template.
			return String.format(resources.getString(R.string.akey_sn), sn);
		}
		else if (key.getType().equals("akey.tf"))
		{
			return String.format(resources.getString(R.string.akey_sn), sn);
		}
		else if (key.getType().equals("akey.sw"))
		{
			// The empty case was already replaced by the unbind text above, so only a
			// whitespace-only serial reaches the unknown label here.
			if (sn == null || sn.trim().isEmpty() == true)
				return resources.getString(R.string.asim_little_type_unknown);
			return String.format(resources.getString(R.string.akey_sn), sn);
		}
		else if (key.getType().equals("akey.usb"))
		{
			return String.format(resources.getString(R.string.akey_sn), sn);
		}
		else
		{
			// A type outside the four known strings shows the unknown label, whereas getIconRes
			// and getTypeLabel treat it as USB.
			return resources.getString(R.string.asim_little_type_unknown);
		}
	}
}
