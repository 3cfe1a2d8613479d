/*
 * Shows parallel arrays of questions and answers as a RecyclerView list, one row per question
 * paired with its answer.
 */
package de.miralor.applike.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import de.miralor.applike.R;

import unnamed.AppLog;
import unnamed.ButterKnifeViewHolder;

public final class MainActivity_HelpCenterQAAdapter extends RecyclerView.Adapter<MainActivity_HelpCenterQAAdapter.ViewHolder> {

    /**
     * Parallel arrays: entry i of answers belongs to question i.
     */
    private String[] questions, answers;

    public MainActivity_HelpCenterQAAdapter(String[] questions, String[] answers) {
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public final int getItemCount() {
        // The count comes from questions alone; answers must be at least as long, otherwise
        // binding the later rows throws.
        return questions.length;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        try{
            holder.question.setText(questions[position]);
            holder.answer.setText(answers[position]);

        } catch(Throwable t){
            // Errors such as a short answers array are logged with the row's context, and the row
            // keeps the question text already set.
            AppLog.wtf("Error during onBindViewHolder", t, holder.question == null ? null : holder.question.getContext());
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_center_row_question_answer, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Its fields are assigned by MainActivity_HelpCenterQAAdapter$ViewHolder_ViewBinding.
     */
    public class ViewHolder extends ButterKnifeViewHolder {
        @BindView(R.id.help_center_row_question_answer_question)
        TextView question;

        @BindView(R.id.help_center_row_question_answer_answer)
        TextView answer;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
