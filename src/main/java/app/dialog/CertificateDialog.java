/*
 * Dialog that shows a security summary: a title and description picked by how secure the
 * connection is, a count label, an optional icon and the certificate's subject name. The
 * constructor inflates the layout and looks up each view once. bindCertificate then fills them
 * from a SecurityWrapper, which may be null, decoding the Base64 certificate through the platform
 * X.509 CertificateFactory to read its subject.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ThemeColors;
import app.filter.SecurityWrapper;

import com.pelrelio.browser.R;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public final class CertificateDialog extends Dialog {
   public final LinearLayout rootLayout;
   public final TextView titleView;
   public final TextView descriptionView;
   public final TextView subjectView;
   public final TextView countView;
   public final ImageView iconView;

   public CertificateDialog(Context context, int themeId) {
      super(context, themeId);
      this.setContentView(2131492923);
      this.rootLayout = (LinearLayout)this.findViewById(2131296504);
      this.titleView = (TextView)this.rootLayout.findViewById(2131296940);
      this.descriptionView = (TextView)this.rootLayout.findViewById(2131296868);
      this.subjectView = (TextView)this.rootLayout.findViewById(2131296936);
      this.countView = (TextView)this.rootLayout.findViewById(2131296937);
      this.iconView = (ImageView)this.rootLayout.findViewById(2131296618);
   }

   /**
    * A null iconDrawable keeps whatever icon is already shown; a certCount of 0 or less leaves the
    * count label without a number.
    */
   public final void bindCertificate(SecurityWrapper securityWrapper, Drawable iconDrawable, int certCount) {
      if(iconDrawable != null) {
         this.iconView.setImageDrawable(iconDrawable);
      }

      Resources resources = this.getContext().getResources();
      String subject = "";
      // Three states. Secure with no exception and no passive mixed content uses the secure
      // colour. Secure but with an exception or non-zero mixedPassive uses the warning colour.
      // Anything else, including a null wrapper, uses the insecure colour. Both non-secure states
      // share one title string.
      if(securityWrapper != null && securityWrapper.info.secure && !securityWrapper.info.exception && securityWrapper.info.mixedPassive == 0) {
         this.titleView.setText(resources.getString(2131820864));
         this.titleView.setTextColor(ThemeColors.getColor(R.attr.colorSecuritySecure));
         this.descriptionView.setText(resources.getString(2131820865));
      } else {
         this.titleView.setText(resources.getString(2131820861));
         if(securityWrapper != null && securityWrapper.info.secure && (securityWrapper.info.exception || securityWrapper.info.mixedPassive != 0)) {
            this.titleView.setTextColor(ThemeColors.getColor(R.attr.colorSecurityWarning));
            this.descriptionView.setText(resources.getString(2131820858));
         } else {
            this.titleView.setTextColor(ThemeColors.getColor(R.attr.colorSecurityInsecure));
            this.descriptionView.setText(resources.getString(2131820862));
         }
      }

      String certLabel = resources.getString(2131820860);
      if(certCount > 0) {
         // For example, certCount 3 appends " (3)" to the label.
         certLabel = certLabel + " (" + certCount + ")";
      }

      this.countView.setText(certLabel);
      // The subject stays empty unless host and certificate are both present and decoding and
      // parsing succeed.
      if(securityWrapper != null && securityWrapper.info.host != null && securityWrapper.info.certificate != null) {
         byte[] certBytes;
         try {
            // 2 = Base64.NO_WRAP
            certBytes = Base64.decode(securityWrapper.info.certificate, 2);
         } catch (Exception e) {
            // Malformed Base64 makes decode throw, leaving certBytes null so parsing is skipped.
            certBytes = null;
         }

         X509Certificate x509 = null;
         if(certBytes != null) {
            try {
               ByteArrayInputStream bis = new ByteArrayInputStream(certBytes);
               CertificateFactory cf = CertificateFactory.getInstance("X.509");
               // A parse failure leaves x509 null, so the empty subject is shown.
               x509 = (X509Certificate)cf.generateCertificate(bis);
            } catch (Exception e) {
               ;
            }
         }

         if(x509 != null) {
            X500Principal principal = x509.getSubjectX500Principal();
            if(principal != null) {
               // getName yields the subject's full distinguished name as one string.
               subject = principal.getName();
            }
         }

         this.subjectView.setText(subject);
      } else {
         // Without a host or certificate the subject view is set to the empty string, clearing any
         // earlier value.
         this.subjectView.setText(subject);
      }

   }
}
