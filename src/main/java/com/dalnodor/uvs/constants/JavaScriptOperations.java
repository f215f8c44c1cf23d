/*
 * Scripts injected into scraped pages. Each one finds page elements by id and reports through the
 * object exposed to the page as HTMLOUT.
 */
package com.dalnodor.uvs.constants;

public final class JavaScriptOperations
{
    private JavaScriptOperations() { }

    public abstract static class JsMoi
    {
        /**
         * Fills the TC and ID fields from HTMLOUT getters and clicks submit. It then polls every
         * 1000 ms for the results table or the error label; the first one found clears both timers
         * and is reported. If neither appears within 10000 ms, polling stops and processTimeout is
         * called, after about ten polls.
         */
        public static final String VEHICLES_FROM_TC =
                "var tcInput,tcSubmit,tcTable,tcError,tcInterval,tcTimeout,emiratesIDInput;" +
                          "function clearIntervalAndTimeout() {'use strict';clearInterval(tcInterval);clearTimeout(tcTimeout);}" +
                          "function getTcTable() {'use strict';tcTable = document.getElementById('ctl00_ContentPlaceHolder1_gvVehicleInfo');" +
                            "tcError = document.getElementById('ctl00_ContentPlaceHolder1_lblErrorMessage');" +
                            "if (tcTable || tcError) {clearIntervalAndTimeout();if (tcTable) {HTMLOUT.processHtml(tcTable.outerHTML);" +
                                            "} else if (tcError) {HTMLOUT.processError();}}}" +
                            "function stopTcTableInterval() {'use strict';clearInterval(tcInterval);HTMLOUT.processTimeout();}" +
                            "tcInput = document.getElementById('ctl00_ContentPlaceHolder1_txtTCFNo');tcInput.value = HTMLOUT.getTc();" +
                            "emiratesIDInput = document.getElementById('ctl00_ContentPlaceHolder1_txt_ID');emiratesIDInput.value = HTMLOUT.getEmiratesID();" +
                            "tcSubmit = document.getElementById('ctl00_ContentPlaceHolder1_btnSubmit');tcSubmit.click();" +
                            "tcInterval = setInterval(getTcTable,1000);tcTimeout = setTimeout(stopTcTableInterval,10000);";

        /**
         * Checks once, with no polling, so it must run on a page already showing results. A table
         * is sent as HTML, the no-tickets label as an empty string, and anything else as
         * processError.
         */
        public static final String FINES_FROM_TC =
                "var tcTable,noFines;" +
                          "tcTable = document.getElementById('ctl00_ContentPlaceHolder1_gvTickets');" +
                          "if (tcTable) {HTMLOUT.processHtml(tcTable.outerHTML);" +
                          "} else {" +
                            "noFines = document.getElementById('ctl00_ContentPlaceHolder1_lblNoTickets');" +
                            "if (noFines) {HTMLOUT.processHtml('');" +
                            "} else {HTMLOUT.processError();}}";
    }

    public abstract static class JsRta
    {
        /**
         * If a logout control is present, calls prepareSwitch and clicks it; if the login form is
         * already shown, calls prepareSwitch and processNext; otherwise reports
         * processMaintenance.
         */
        public static final String SALIK_LOGOUT =
                "var logout,username;" +
                            "function process() {'use strict';logout = document.getElementById('userBar_MasterLoginStatus');" +
                                    "if (logout) { HTMLOUT.prepareSwitch(); logout.click(); return; }" +
                            "username = document.getElementById('WorkSpace_Login1_UserName');" +
                                    "if (username) { HTMLOUT.prepareSwitch(); HTMLOUT.processNext(); return; }HTMLOUT.processMaintenance();" +
                            "}process();";

        /**
         * Checks in order: a shown balance is reported trimmed through processCredit; a non-empty
         * failure text reports processError, so a failed login is not resubmitted; a login form is
         * filled from HTMLOUT credentials and submitted; otherwise processMaintenance.
         */
        public static final String SALIK_BALANCE_RETRIEVAL =
                "var balance,username,password,login,loginFailure,loginFailureMessage;" +
                            "function process() {'use strict';balance = document.getElementById('userBar_lblAccountBalance');" +
                                    "if (balance) { HTMLOUT.processCredit(balance.textContent.trim()); return; }" +
                            "loginFailure = document.getElementById('WorkSpace_Login1_FailureText');" +
                                    "if (loginFailure) {loginFailureMessage = loginFailure.textContent.trim();if (loginFailureMessage) { HTMLOUT.processError(); return; }}" +
                            "username = document.getElementById('WorkSpace_Login1_UserName');" +
                            "if (username) {username.value = HTMLOUT.getUsername();" +
                                    "password = document.getElementById('WorkSpace_Login1_Password');" +
                                    "password.value = HTMLOUT.getPassword();" +
                                    "login = document.getElementById('WorkSpace_Login1_LoginButton');" +
                                    "login.click();return;}" +
                            "HTMLOUT.processMaintenance();" +
                            "}process();";
    }
}
