package cc.prirelia.camera.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import cc.prirelia.camera.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.collection.SparseArrayCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 对权限的管理
 */
public class RuntimePermissions
{
    /**
     * Status of a permission request.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GRANTED, DENIED, NEVER_ASK_AGAIN})
    public @interface PermissionStatus {}


    /**
     * Permission request has been approved by the user.
     */
    public static final int GRANTED = 0;

    /**
     * Permission request has been denied.
     * The request was not approved, but the user has not indicated that they do not wish to be asked again.
     */
    public static final int DENIED = 1;

    /**
     * Permission request has been denied, and the user wishes to not be asked again.
     */
    public static final int NEVER_ASK_AGAIN = 2;

    /**
     * Value that is returned when you try to get the request result
     * with a permission that has not been requested.
     */
    public static final int NOT_FOUND = Integer.MIN_VALUE;


    /**
     * Used for unique request codes.
     */
    public final AtomicInteger requestCodeCounter = new AtomicInteger(REQUEST_CODE_BASE);

    /**
     * The base value of request codes.
     */
    public static final int REQUEST_CODE_BASE = 100;

    /**
     * Map that keeps the callbacks for the pending permission request using the request code as a key.
     */
    public final SparseArrayCompat<PendingRequest> pendingRequests = new SparseArrayCompat<>();

    /**
     * @param rationale The relevant message, or <code>null</code> if no relevant message.
     *
     * @return The <code>requestCode</code>, or -1 if the permission is already granted.
     */
    public int requestPermission(
        @NonNull final AppCompatActivity activity,
        @NonNull final String permission,
        @Nullable String rationale,
        @NonNull PermissionCallback callback)
    {
        if ( ContextCompat.checkSelfPermission(activity, permission) != GRANTED )
        {// Permission not granted -> Use the request code as a key to keep the callback.
            // Uses incrementAndGet, so the first code handed out is 101.
            final int requestCode = requestCodeCounter.incrementAndGet();

            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }

            };//Runnable

            PendingRequest pendingRequest = new PendingRequest(permission, callback);

            // Stored before the request is launched so the result can find its callback.
            pendingRequests.put(requestCode, pendingRequest);

            // The dialog appears only when a rationale is given and the platform says one should
            // be shown. The request starts when it is closed, by its OK button or by cancelling.
            if ( rationale!=null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) )
            {// Need to show the rationale first!
                final ApplicationInfo ai = activity.getApplicationInfo();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.app_name);
                builder.setIcon(ai.icon);
                builder.setMessage(rationale);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        runnable.run();
                    }

                });
                // Back or an outside tap asks for the permission too, so the request always gets
                // its result.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        runnable.run();
                    }

                });

                builder.show();
            }
            else
            {// No rationale. Directly request the permission!
                runnable.run();
            }

            return requestCode;
        }

        // When the permission is already granted, the callback runs synchronously with true,
        // nothing is stored and -1 is returned.
        callback.onPermissionResult(permission, true);

        return -1;
    }//requestPermission


    /**
     * @param messageResId The string resource of the relevant message.
     *
     * @return The <code>requestCode</code>, or -1 if the permission is already granted.
     */
    public int requestPermissionWithMessageRes(
            @NonNull final AppCompatActivity activity,
            @NonNull final String permission,
            @StringRes int messageResId,
            @NonNull final PermissionCallback resultCallback)
    {
        return requestPermission(activity, permission, activity.getString(messageResId), resultCallback);
    }//requestPermissionWithMessageRes


    /**
     * Handles the result of a permission request.
     * The calling Activity/Fragment must forward the result of <code>onRequestPermissionsResult</code> to this method.
     *
     * @param requestCode  The request code for the permission.
     * @param permissions  The permissions.
     * @param grantResults Whether they have been granted.
     *
     * @return Whether the result belonged to a pending request and was handled.
     */
    public boolean handlePermissionResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        PendingRequest request = pendingRequests.get(requestCode);

        if (request == null)
        {// This result is not for us!
            return false;
        }

        // The entry is removed before the result is read, so a repeated result with the same code
        // returns false.
        pendingRequests.remove(requestCode);

        if (pendingRequests.size() == 0)
        {// All pending requests have been handled -> Reset the request code counter.
            // Codes restart once nothing is pending. If 101 and 102 are both answered, the next
            // request gets 101 again.
            requestCodeCounter.set(REQUEST_CODE_BASE);
        }

        @PermissionStatus int result = getPermissionResult(request.permission, permissions, grantResults);

        // The platform can deliver empty arrays when a request is interrupted. That case lands
        // here and counts as a denial, so the callback still gets its answer.
        if (result == NOT_FOUND)
        {// The result does not contain the requested permission.
            request.callback.onPermissionResult(request.permission, false);
            return true;
        }

        // Only 0 counts as granted, so the platform's denial code -1 gives false.
        boolean isGranted = result == GRANTED;
        request.callback.onPermissionResult(request.permission, isGranted);
        return true;
    }//handlePermissionResult


    /**
     * Returns the permission result from the permission's result arrays.
     *
     * @param permission   The permission.
     * @param permissions  The permissions that have been requested.
     * @param grantResults The result for each permission.
     *
     * @return The result of the permission.
     */
    @PermissionStatus
    public static int getPermissionResult(
            @NonNull String permission, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Arrays of different lengths throw rather than pair permissions with the wrong results.
        if (permissions.length != grantResults.length)
        {
            throw new IllegalArgumentException("Permissions and results have different length");
        }

        // If a permission appears twice, the first entry's result is used.
        int permissionIndex = Arrays.asList(permissions).indexOf(permission);

        if (permissionIndex != -1)
        {
            // Returns the raw grant code from the platform's array.
            return grantResults[permissionIndex];
        }

        return NOT_FOUND;
    }

    /**
     * An inner class, so each entry keeps a reference to its RuntimePermissions.
     */
    public class PendingRequest
    {
        public final String             permission;
        public final PermissionCallback callback;

        public PendingRequest(String permission, PermissionCallback callback) {
            this.permission = permission;
            this.callback = callback;
        }
    }//class PendingRequest

    /**
     * 检查权限状态
     *
     * @return int 非DENIED状态代表拥有权限
     */
    public static int checkPermissionStatus(Activity activity, String permission)
    {
        // Every non-granted state becomes DENIED, so NEVER_ASK_AGAIN is never returned here.
        if( ContextCompat.checkSelfPermission(activity, permission) != GRANTED)
        {
            // 没有权限

            return DENIED;
        }
        else{
            // 有权限

            return GRANTED;
        }
    }

    /**
     *
     * 权限请求回调
     */
    public interface PermissionCallback
    {
        void onPermissionResult(String permission, boolean isGranted);
    } // PermissionCallback
}
