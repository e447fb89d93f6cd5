/*
 * Holds the grid's load-shedding stage as an internal code, where 1 means not shedding and 2 to 9
 * mean stages 1 to 8, along with flags for connection and response errors. parseStage turns status
 * text into that code, and setStage checks the code and records it. The colour, resource and
 * toString methods then map the recorded code to display values.
 */
package com.welsatro.loadsheddingnotifier;

public class StageStatus
{
    /**
     * -2 marks a stage that has not been set yet; it falls through to the grey colour, the normal
     * resources and the "Unknown" label.
     */
    public int stage = -2;
    boolean connectionError = false;
    boolean responseError = false;

    StageStatus() {}

    /**
     * Checks for the digits 1 to 8 in that order and returns the first one found plus one, or -1
     * if none is found. "Stage 2" returns 3. A string holding both 1 and 3 returns 2, because 1 is
     * checked first. This method never returns 1.
     */
    public static int parseStage(String status)
    {
        int newStage = -1;

        if(status.contains("1"))
        {
            newStage = 2;
        }
        else if(status.contains("2"))
        {
            newStage = 3;
        }
        else if(status.contains("3"))
        {
            newStage = 4;
        }
        else if(status.contains("4"))
        {
            newStage = 5;
        }
        else if(status.contains("5"))
        {
            newStage = 6;
        }
        else if(status.contains("6"))
        {
            newStage = 7;
        }
        else if(status.contains("7"))
        {
            newStage = 8;
        }
        else if(status.contains("8"))
        {
            newStage = 9;
        }

        return newStage;
    }

    /**
     * Returns ARGB colour constants. Stage codes 5 through 9 all share opaque black, code 1 is
     * green, and any other code, including the unset -2, is grey.
     */
    public int getColor()
    {
        if(stage == 2)
            return 0xffeda02f;
        else if(stage == 3)
            return 0xffbd0f0f;
        else if(stage == 4)
            return 0xff303030;
        else if(stage == 5)
            return 0xff000000;
        else if(stage == 6)
            return 0xff000000;
        else if(stage == 7)
            return 0xff000000;
        else if(stage == 8)
            return 0xff000000;
        else if(stage == 9)
            return 0xff000000;
        else if(stage == 1)
            return 0xff22aa22;
        return 0xff909090;
    }

    public int getColorRes()
    {
        // R.color.normal covers code 1 and any code outside 2 to 9.
        int color = R.color.normal;
        if(stage == 2)
            color = R.color.stage1;
        else if(stage == 3)
            color = R.color.stage2;
        else if(stage == 4)
            color = R.color.stage3;
        else if(stage == 5)
            color = R.color.stage4;
        else if(stage == 6)
            color = R.color.stage5;
        else if(stage == 7)
            color = R.color.stage6;
        else if(stage == 8)
            color = R.color.stage7;
        else if(stage == 9)
            color = R.color.stage8;
        return color;
    }

    public int getBackgroundRes()
    {
        int drawable = R.drawable.status_background_normal;
        if(stage == 2)
            drawable = R.drawable.status_background_stage1;
        else if(stage == 3)
            drawable = R.drawable.status_background_stage2;
        else if(stage == 4)
            drawable = R.drawable.status_background_stage3;
        else if(stage == 5)
            drawable = R.drawable.status_background_stage4;
        else if(stage == 6)
            drawable = R.drawable.status_background_stage5;
        else if(stage == 7)
            drawable = R.drawable.status_background_stage6;
        else if(stage == 8)
            drawable = R.drawable.status_background_stage7;
        else if(stage == 9)
            drawable = R.drawable.status_background_stage8;
        return drawable;
    }

    /**
     * -1 sets connectionError, and any other value outside 1 to 9 sets responseError. In both
     * error cases stage keeps its previous value. The method returns true only when a valid code
     * differs from the current stage. Both flags are reset first, so at most one is set after a
     * call.
     */
    public boolean setStage(int parsedStage)
    {
        boolean changed = false;

        connectionError = false;
        responseError = false;
        if(parsedStage == -1)
            connectionError = true;
        else if(parsedStage < 1 || parsedStage > 9)
            responseError = true;
        else
        {
            if(stage != parsedStage)
                changed = true;
            stage = parsedStage;
        }

        return changed;
    }

    @Override
    public String toString()
    {
        // The label is one less than the code: code 3 shows "Stage 2", and code 1 shows "Not load
        // shedding".
        String output = "Unknown";
        if(stage == 9)
            output = "Stage 8";
        else if(stage == 8)
            output = "Stage 7";
        else if(stage == 7)
            output = "Stage 6";
        else if(stage == 6)
            output = "Stage 5";
        else if(stage == 5)
            output = "Stage 4";
        else if(stage == 4)
            output = "Stage 3";
        else if(stage == 3)
            output = "Stage 2";
        else if(stage == 2)
            output = "Stage 1";
        else if(stage == 1)
            output = "Not load shedding";

        // Only one flag can be set after setStage, so the else branch only decides which suffix is
        // added.
        if(connectionError)
            output += " (Connection error)";
        else if(responseError)
            output += " (Response error)";
        return output;
    }
}
