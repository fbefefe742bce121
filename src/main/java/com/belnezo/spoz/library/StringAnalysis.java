/*
 * Builds status texts, and chooses the next app to open, from the global flags that say which
 * companion exercise apps are present and finished. It also parses incoming training strings into
 * an AIExerciseObject. The three instance methods read Global's have and finished flags in a fixed
 * order: the first pending app found picks the next package and its JSON, while each present app
 * adds a finished or unfinished text. getAnalysisText checks each appList entry against fixed
 * identifier strings and cuts a fixed number of leading characters off input as the payload. It
 * then either fills an object from the private per-app factories or, for the two spoz identifiers,
 * stores the payload in Parameter and returns at once.
 */
package com.belnezo.spoz.library;

import android.content.Context;
import android.util.Log;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.AIExerciseObject;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.protocol.Global;

public class StringAnalysis {

    /**
     * Appends one status text per present app to the base message. For example, with haveSODA_S
     * true, IsSodaFinish false and haveBrainRich false, the result is IsFinishItem plus
     * unFinish_SODA.
     */
    public MessageObject getFinishSODAMessage(Context context) {
        MessageObject messageObject = new MessageObject();
        String finishMessage;
        boolean isSODAFinish=true;
        boolean isBrainRichFinish=true;
        // The format placeholder is filled by plain text replacement, not String.format.
        finishMessage = context.getResources().getString(R.string.IsFinishItem).
                replace("%1$d", "SPOZ");

        if(Global.haveSODA_S &&!Global.IsSodaFinish){
            finishMessage+=context.getResources().getString(R.string.unFinish_SODA);
            isSODAFinish=false;
        }else if(Global.haveSODA_S)
        {
            finishMessage+=context.getResources().getString(R.string.Finish_SODA);
        }

        if(Global.haveBrainRich && !Global.IsBrainrichFinish){

            finishMessage+=context.getResources().getString(R.string.unFinish_brainrich);
            isBrainRichFinish=false;
        }else if(Global.haveBrainRich) {
            finishMessage+=context.getResources().getString(R.string.Finish_brainrich);
        }
        // Both flags also stay true when neither app is present, so in that case the whole text
        // becomes FinishAllApp.
        if(isSODAFinish && isBrainRichFinish)
        {
            finishMessage=context.getResources().getString(R.string.FinishAllApp);
        }
        // No next page or JSON is ever returned here, and UnFinish keeps its default of true.
        messageObject.finalJson="";
        messageObject.finalNextPageName="";
        messageObject.finalShowText=finishMessage;
        return messageObject;
    }

    public MessageObject getFinishSODANextMessage(Context context){
        MessageObject messageObject = new MessageObject();
        String finishMessage,nextPageName="",shortName="",finalJSON="";
        finishMessage= context.getResources().getString(R.string.Daily_Next);
        String finishSPOZ = context.getResources().getString(R.string.IsFinishItem).
                replace("%1$d", "SPOZ");
        // The brainrich flags are checked before the SODA flags, so a pending brainrich claims
        // nextPageName and the placeholder in the Daily_Next text.
        if(Global.haveBrainRich && !Global.IsBrainrichFinish) {
            if (Global.IsCommunity)
                nextPageName = "com.MemoryBillionaire.PR";
            else
                nextPageName = "com.dalrito.brainrich";
            shortName = "brainrich";
            finishSPOZ+=context.getResources().getString(R.string.unFinish_brainrich);
            finalJSON=Global.getBrainrichString();
            finishMessage = finishMessage.replace("%1$d", shortName);
        }
        else if(Global.haveBrainRich){
            finishSPOZ+=context.getResources().getString(R.string.Finish_brainrich);
        }

        if(Global.haveSODA_S &&!Global.IsSodaFinish){
            // The SODA package and JSON are used only when brainrich left nextPageName empty.
            if(nextPageName.contentEquals("")) {
                if (Global.IsCommunity)
                    nextPageName = "com.dalrito.mesoda.community";
                else
                    nextPageName = "com.dalrito.mesoda";
                shortName = "soda";
                finalJSON=Global.getMeSODAString();
            } else {
                shortName = "soda";
            }
            finishSPOZ+=context.getResources().getString(R.string.unFinish_SODA);
            // If brainrich already replaced the placeholder, this replace finds nothing. With both
            // pending, the prompt names brainrich and the next page is its package.
            finishMessage = finishMessage.replace("%1$d", shortName);
        }
        else if(Global.haveSODA_S){
            finishSPOZ+=context.getResources().getString(R.string.Finish_SODA);
        }

        // The Daily_Next prompt is appended, and UnFinish set, only when some app is still
        // pending.
        if(!nextPageName.contentEquals("")){
            finishSPOZ+=finishMessage;
            messageObject.UnFinish=true;
        }else{
            messageObject.UnFinish=false;
        }

        messageObject.finalJson=finalJSON;
        messageObject.finalNextPageName=nextPageName;
        messageObject.finalShowText=finishSPOZ;

        return  messageObject;
    }



    /**
     * Returns parallel lists, projectItem and IsFinish, with one entry per present app after a
     * first, always finished entry. Apps are checked in this order: SODA, brainrich, Kada,
     * Whiztoys. The first unfinished app sets nextPageName and finalJson. For example, with SODA
     * finished and brainrich and Kada pending, IsFinish is [true, true, false, false] and the next
     * page is the brainrich package.
     */
    public CourseProjectObject getAllCourseMessage(Context context)
    {
        String showText="";
        CourseProjectObject courseProjectObject = new CourseProjectObject();
        // presetSPOZ values 2 and 1 pick resource strings; any other value falls back to a literal
        // text.
        switch(Global.presetSPOZ){
            case 2:
                showText = context.getResources().getString(R.string.Finish_SPOZMore);
                break;
            case 1:
                showText = context.getResources().getString(R.string.Finish_SPOZ);
                break;
            default:
                showText = "Me-SPOZ 已完成";
                break;
        }

        // Every add to projectItem is paired with an add to IsFinish, so index i in both lists
        // describes the same app.
        courseProjectObject.projectItem.add(showText);
        courseProjectObject.IsFinish.add(true);

        String nextPageName="",finalJSON="";

        if(Global.haveSODA_S) {


            if (!Global.IsSodaFinish) {
                if (Global.IsCommunity) {
                    // typeIsBigSoda chooses the community package here and also switches between
                    // the SODA and MeSODA texts below.
                    if (Global.typeIsBigSoda)
                    {
                        nextPageName = "com.soda.health";
                    }
                    else
                        nextPageName = "com.dalrito.mesoda.community";
                }
                else {
                    nextPageName = "com.dalrito.mesoda";
                }
                finalJSON = Global.getMeSODAString();
                if (Global.typeIsBigSoda)
                    showText = context.getResources().getString(R.string.unFinish_SODA);
                else
                    showText = context.getResources().getString(R.string.unFinish_MeSODA);

                courseProjectObject.projectItem.add(showText);
                courseProjectObject.IsFinish.add(false);
            }
            else {
                if(Global.typeIsBigSoda)
                    showText = context.getResources().getString(R.string.Finish_SODA);
                else
                    showText = context.getResources().getString(R.string.Finish_MeSODA);

                courseProjectObject.projectItem.add(showText);
                courseProjectObject.IsFinish.add(true);
            }
        }

        if(Global.haveBrainRich)
        {
            if(!Global.IsBrainrichFinish)
            {
                // The empty check keeps an app earlier in the order as the next page.
                if(nextPageName.contentEquals("")) {
                    if (Global.IsCommunity)
                        nextPageName = "com.MemoryBillionaire.PR";
                    else
                        nextPageName = "com.MemoryBillionaire.CN";
                    finalJSON=Global.getBrainrichString();
                }
                showText = context.getResources().getString(R.string.unFinish_brainrich);
                courseProjectObject.projectItem.add(showText);
                courseProjectObject.IsFinish.add(false);
            }
            else {
                showText = context.getResources().getString(R.string.Finish_brainrich);
                courseProjectObject.projectItem.add(showText);
                courseProjectObject.IsFinish.add(true);
            }
        }


        if(Global.haveKada)
        {
            if(!Global.IsKadaFinish)
            {
                if(nextPageName.contentEquals("")) {
                    nextPageName = "com.dalrito.kada";
                    finalJSON=Global.getKadaString();
                }
                showText = context.getResources().getString(R.string.unFinish_KADA);

                courseProjectObject.projectItem.add(showText);
                courseProjectObject.IsFinish.add(false);
            }
            else {
                showText = context.getResources().getString(R.string.Finish_KADA);
                courseProjectObject.projectItem.add(showText);
                courseProjectObject.IsFinish.add(true);
            }
        }

        // Same pattern as the blocks above, written as two combined conditions instead of nested
        // ones.
        if(Global.haveWhiztoys && !Global.IsWhiztoysFinish)
        {
            if(nextPageName.contentEquals("")) {
                nextPageName = "com.jimmytai.whiztoys";
                finalJSON=Global.getWhiztoysString();
            }
            showText = context.getResources().getString(R.string.unFinish_whiztoys);
            courseProjectObject.projectItem.add(showText);
            courseProjectObject.IsFinish.add(false);
        }else if(Global.haveWhiztoys && Global.IsWhiztoysFinish)
        {
            showText = context.getResources().getString(R.string.Finish_whiztoys);
            courseProjectObject.projectItem.add(showText);
            courseProjectObject.IsFinish.add(true);
        }


        if(!nextPageName.contentEquals("")){
            courseProjectObject.UnFinish=true;
        }else{
            courseProjectObject.UnFinish=false;
        }
        courseProjectObject.finalNextPageName=nextPageName;
        courseProjectObject.finalJson=finalJSON;
        return courseProjectObject;

    }

    private  static AIExerciseObject getBrainRichString(){

        AIExerciseObject aiExerciseObject=new AIExerciseObject();
        if (Global.IsCommunity) {
            aiExerciseObject.packageName = "com.MemoryBillionaire.PR";
            aiExerciseObject.KIND = Parameter.dalriTo.brainrich_community;
        }
        else {
            aiExerciseObject.packageName = "com.dalrito.brainrich";
            aiExerciseObject.KIND = Parameter.dalriTo.brainrich;

        }
        return aiExerciseObject;
    }

    private  static AIExerciseObject getMeSODAString(){

        AIExerciseObject aiExerciseObject=new AIExerciseObject();
        if (Global.IsCommunity) {
            aiExerciseObject.packageName = "com.dalrito.mesoda.community";
            aiExerciseObject.KIND = Parameter.dalriTo.me_soda_community;
        }
        else {
            aiExerciseObject.packageName = "com.dalrito.mesoda";
            aiExerciseObject.KIND = Parameter.dalriTo.me_soda;
        }
        return aiExerciseObject;
    }

    /**
     * Outside community mode this returns an object with only its default values.
     */
    private  static AIExerciseObject getSODAString(){
        AIExerciseObject aiExerciseObject=new AIExerciseObject();
        if (Global.IsCommunity) {
            aiExerciseObject.packageName = "com.soda.health";
            aiExerciseObject.KIND = Parameter.dalriTo.soda;
        }
        return aiExerciseObject;
    }

    private  static AIExerciseObject getKadaString(){

        AIExerciseObject aiExerciseObject=new AIExerciseObject();

            aiExerciseObject.packageName = "com.dalrito.kada";
            aiExerciseObject.KIND = Parameter.dalriTo.kada;

        return aiExerciseObject;
    }

    private  static AIExerciseObject getWhiztoysString(){

        AIExerciseObject aiExerciseObject=new AIExerciseObject();
        aiExerciseObject.packageName = "com.jimmytai.whiztoys";
        aiExerciseObject.KIND = Parameter.dalriTo.whiztoys;
        return aiExerciseObject;
    }

    /**
     * Each appList entry is compared with the identifiers, not with input. A later matching entry
     * overwrites the object built for an earlier one.
     */
    public static AIExerciseObject getAnalysisText(String[] appList,String input,String unityJSon){
        AIExerciseObject aiExerciseObject=new AIExerciseObject();

        for(String s : appList) {

            if (s.contentEquals("com.dalrito.me-soda-community.training:")) {

                // The payload is input with a fixed number of leading characters removed. If input
                // is shorter than that, substring throws StringIndexOutOfBoundsException.
                String token = input.substring(47,input.length());
                aiExerciseObject=StringAnalysis.getMeSODAString();
                aiExerciseObject.json = token;
                aiExerciseObject.isTraining = true;

            } else if (s.contentEquals("com.dalrito.me-soda.training:")) {
                String token = input.substring(37,input.length());
                aiExerciseObject=StringAnalysis.getMeSODAString();
                aiExerciseObject.json = token;
                aiExerciseObject.isTraining = true;

            }else if (s.contentEquals("com.soda.health.training:")){
                String token = input.substring(33,input.length());
                aiExerciseObject=StringAnalysis.getSODAString();
                aiExerciseObject.json = token;
                aiExerciseObject.isTraining = true;
            }else if(s.contentEquals("com.dalrito.soda.training:")){
                String token = input.substring(34,input.length());
                aiExerciseObject=StringAnalysis.getSODAString();
                aiExerciseObject.json=token;
                aiExerciseObject.isTraining=true;
            }else if (s.contentEquals("com.dalrito.brainrich-community.training:")){
                String token = input.substring(49,input.length());
                aiExerciseObject=StringAnalysis.getBrainRichString();
                aiExerciseObject.json=token;
                aiExerciseObject.isTraining=true;
            }else if (s.contentEquals("com.dalrito.brainrich.training:")){
                String token = input.substring(39,input.length());
                aiExerciseObject=StringAnalysis.getBrainRichString();
                aiExerciseObject.json=token;
                aiExerciseObject.isTraining=true;

            }else if(s.contentEquals("com.dalrito.kada.training:")){
                String token = input.substring(34,input.length());
                aiExerciseObject=StringAnalysis.getKadaString();
                aiExerciseObject.json=token;
                aiExerciseObject.isTraining=true;

            }else if(s.contentEquals("com.dalrito.whiztoys-community.training:")){
                String token = input.substring(48,input.length());
                aiExerciseObject=StringAnalysis.getWhiztoysString();
                aiExerciseObject.json=token;
                aiExerciseObject.isTraining=true;
            }
            else if(s.contentEquals("com.dalrito.spoz-community.training:")){
                String token = input.substring(44,input.length());
                // The first payload (when Parameter's JSON is empty) marks the app as opened from
                // another app and stores the JSON. Any later payload goes through updateJson
                // instead.
                if(Parameter.getJson().contentEquals("")) {
                    Parameter.setFromOtherAppOpen();
                    Parameter.OpenBySPOZ(true);
                    Parameter.setJson(token);

                    // Account data is taken from the token only when encodingJson returns true.
                    if(Parameter.encodingJson(token))
                        Parameter.encodingAccount(token);

                    Log.d("TrainingLog","getJSON:"+Parameter.getJson()
                            +" ;max count:"+Parameter.getMaxDailyData());

                }
                else
                    Parameter.updateJson(token);

                // The spoz result carries only StartTraining; no package, kind or JSON is set
                // before returning.
                aiExerciseObject.StartTraining=true;
                return aiExerciseObject;
            }
            else if(s.contentEquals("com.dalrito.spoz.training:"))
            {
                String token = input.substring(34,input.length());
                if(Parameter.getJson().contentEquals("")) {
                    Parameter.setFromOtherAppOpen();
                    Parameter.OpenBySPOZ(true);
                    Parameter.setJson(token);
                    if(Parameter.encodingJson(token))
                        Parameter.encodingAccount(token);
                }
                else
                    Parameter.updateJson(token);
                aiExerciseObject.StartTraining=true;
                return aiExerciseObject;
            }
        }

        // Reached only when no spoz identifier matched. Every occurrence of the fixed marker in
        // the payload is replaced with unityJSon.
        aiExerciseObject.json=aiExerciseObject.json.replace("tW+BGVQzY9Mcj2YA0lUDgg==",unityJSon);


        return aiExerciseObject;
    }

    /**
     * Result of the two finish-message builders. UnFinish defaults to true until a builder sets
     * it.
     */
    public static class MessageObject{
        public boolean UnFinish=true;
        public  String finalNextPageName="";
        public String finalJson="";
        public String finalShowText="";
    }

}
