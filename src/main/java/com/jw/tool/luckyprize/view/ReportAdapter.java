/*
 * Lists the winners of one PrizeRound as rows of names with alternating backgrounds. setRound
 * swaps the round and refreshes the list; with no round the count is 0, so getView is never asked
 * for a row. Rows come straight from the round's person list, indexed by position.
 */
package com.jw.tool.luckyprize.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jw.tool.luckyprize.R;
import com.jw.tool.luckyprize.model.PrizeRound;

public class ReportAdapter extends BaseAdapter {

	private PrizeRound round;
	private Context context;

	public ReportAdapter(Context context) {
		this.context = context;
	}

	public void setRound(PrizeRound round) {
		this.round = round;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (round == null) {
			return 0;
		}

		return round.getPersons().size();
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed; getView reads the person from the round directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;

		// A recycled row is reused and only its name and background are reset.
		if (convertView == null) {
			row = LayoutInflater.from(context).inflate(R.layout.report_winner_card, parent, false);
		}
		else {
			row = convertView;
		}

		TextView nameText = (TextView) row.findViewById(R.id.report_page_card_winner_name);
		nameText.setText(round.getPersons().get(position).getName());
		
		// Even rows (0, 2, 4, ...) are purple, odd rows are cleared, so a recycled row never keeps
		// the wrong color.
		if (position % 2 == 0) {
			row.setBackgroundColor(ContextCompat.getColor(context, R.color.color_purple));
		}
		else {
			row.setBackgroundColor(Color.TRANSPARENT);
		}

		return row;
	}
}
