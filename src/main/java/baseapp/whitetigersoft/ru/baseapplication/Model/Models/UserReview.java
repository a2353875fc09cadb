/*
 * Describes a review left about another user, with a review type, target user, reason code,
 * comment, status, moderation flag and dates. getComplainReasons pairs each reason code with its
 * localised label.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.content.Context;
import android.util.Pair;

import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.Date;

public class UserReview extends BaseModel {

    /**
     * Codes matching the reviewType field.
     */
    public static final int TYPE_COMPLAINT = 1;
    public static final int TYPE_ASSESSMENT = 2;

    /**
     * Reason codes, boxed as Integer like the reason field and the Pair keys built below.
     */
    public static final Integer REASON_BAD_BEHAVIOR = 1;
    public static final Integer REASON_SPAMMING = 2;
    public static final Integer REASON_FRAUD = 3;
    public static final Integer REASON_DID_NOT_DO_MY_JOB = 4;
    public static final Integer REASON_POOR_QUALITY_OF_WORK_PERFORMED = 5;

    private Integer reviewType;
    private Integer toUserId;
    private User toUser;
    private Integer reason;
    private String comment;
    private Integer status;
    private Integer isModerated;
    private Date createdAt;
    private Date updatedAt;

    public Integer getReviewType() {
        return reviewType;
    }

    public Integer getToUserId() {
        return toUserId;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Builds a new list on each call with the five reasons in fixed order, bad behaviour first;
     * labels come from the given Context's resources, so they follow its locale.
     */
    public static ArrayList<Pair<Integer, String>> getComplainReasons(Context context) {

        ArrayList<Pair<Integer, String>> reasons = new ArrayList<>();
        reasons.add(new Pair<>(REASON_BAD_BEHAVIOR, context.getString(R.string.string_bad_behaviour)));
        reasons.add(new Pair<>(REASON_SPAMMING, context.getString(R.string.string_spamming)));
        reasons.add(new Pair<>(REASON_FRAUD, context.getString(R.string.string_fraud)));
        reasons.add(new Pair<>(REASON_DID_NOT_DO_MY_JOB, context.getString(R.string.string_did_not_do_my_job)));
        reasons.add(new Pair<>(REASON_POOR_QUALITY_OF_WORK_PERFORMED, context.getString(R.string.string_bad_quality)));
        return reasons;
    }
}
