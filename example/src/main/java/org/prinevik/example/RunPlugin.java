/*
 * Starts a Felix framework in a new temporary storage directory and gives its context to
 * PluginManager. It then starts the Bundle-Activator named in the jar's manifest against that
 * context, so the activator's registration lands where PluginManager.getPlugin looks. The plug-in
 * gets the command-line properties, and Host supplies the database and a request whose response
 * the plug-in can write to. A datalist action is run on an empty datalist, and its downloaded file
 * is saved. Any other plug-in is run as a form validator. The activator is stopped before the
 * framework.
 */
package org.prinevik.example;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListActionDefault;
import org.prinevik.apps.datalist.model.DataListActionResult;
import org.prinevik.apps.datalist.model.DataListCollection;
import org.prinevik.apps.datalist.model.DataListColumn;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormValidator;
import org.prinevik.host.Host;
import org.prinevik.plugin.base.PluginDefault;
import org.prinevik.plugin.base.PluginManager;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Example of the host's part: loads a plug-in jar, starts its Bundle-Activator in an OSGi framework and runs
 * the plug-in that it registers. Arguments: the jar, the plug-in's class name, then name=value for each of its
 * properties and param.NAME=value for each request parameter of a form. The host's settings are the system
 * properties db.url, db.user, db.password, currentUser and, for a form validator, element.
 */
public class RunPlugin {

    /**
     * Captures the text after filename= up to the next semicolon. For example, attachment;
     * filename=PaymentVoucherIFT.xls gives PaymentVoucherIFT.xls.
     */
    private static final Pattern FILENAME = Pattern.compile("filename=([^;]+)");

    public static void main(String[] args) throws Exception {
        Framework framework = new FrameworkFactory().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix-cache").toString()));
        framework.start();
        BundleContext context = framework.getBundleContext();
        // The context is set before the activator starts and before the plug-in is looked up by
        // name below.
        PluginManager.setBundleContext(context);

        String activatorName;
        // The jar must have a manifest with a Bundle-Activator entry; try-with-resources closes
        // the jar once that entry is read.
        try (JarFile jar = new JarFile(args[0])) {
            activatorName = jar.getManifest().getMainAttributes().getValue(Constants.BUNDLE_ACTIVATOR);
        }
        // The jar is not installed as a bundle; a plain URLClassLoader reads it instead. Its
        // parent is RunPlugin's own loader, so classes such as PluginDefault resolve to the same
        // Class on both sides, and the casts below work.
        ClassLoader loader = new URLClassLoader(new URL[] {Path.of(args[0]).toUri().toURL()}, RunPlugin.class.getClassLoader());
        // The activator class needs a no-argument constructor that this code can reach.
        BundleActivator activator = (BundleActivator) loader.loadClass(activatorName).getDeclaredConstructor().newInstance();
        activator.start(context);

        PluginDefault plugin = (PluginDefault) PluginManager.getPlugin(args[1]);
        System.out.println("Label: " + plugin.getLabel());
        System.out.println("Description: " + plugin.getDescription());
        System.out.println("Property options: " + plugin.getPropertyOptions());

        FormData formData = new FormData();
        // Each argument from index 2 on is split at its first = only, so a value may itself
        // contain =. For example, param.pendapatan=5000 becomes request parameter pendapatan,
        // while label=New becomes a plug-in property. An argument with no = has no nameValue[1]
        // and throws.
        for (String setting : Arrays.copyOfRange(args, 2, args.length)) {
            String[] nameValue = setting.split("=", 2);
            if (nameValue[0].startsWith("param.")) {
                formData.addRequestParameter(nameValue[0].substring("param.".length()), nameValue[1]);
            } else {
                plugin.setProperty(nameValue[0], nameValue[1]);
            }
        }

        // The data source must be in place before the plug-in runs, because it may read
        // setupDataSource through AppUtil.
        Host.start();
        // This response is bound to the current thread's request, so anything the action writes
        // there is read back below.
        MockHttpServletResponse response = Host.serve(System.getProperty("currentUser", "admin"));
        if (plugin instanceof DataListActionDefault) {
            DataListActionDefault action = (DataListActionDefault) plugin;
            System.out.println("Link: label=" + action.getLinkLabel() + ", href=" + action.getHref() + ", hrefParam=" + action.getHrefParam()
                    + ", hrefColumn=" + action.getHrefColumn() + ", target=" + action.getTarget() + ", confirmation=" + action.getConfirmation());
            // The action gets an empty datalist and no selected row keys.
            DataListActionResult result = action.executeAction(new DataList(new DataListCollection(), new DataListColumn[0]), new String[0]);
            // A missing header becomes the text null, which the pattern doesn't match, so no file
            // is written.
            Matcher filename = FILENAME.matcher(String.valueOf(response.getHeader("Content-Disposition")));
            // An error status is checked before the file name, so an error response is never saved
            // as a file.
            if (response.getStatus() >= 400) {
                System.out.println("Error " + response.getStatus() + ": " + response.getErrorMessage());
            } else if (filename.find()) {
                // The name is URL-decoded, so Payment%20Voucher.xls becomes Payment Voucher.xls. A
                // relative name is written to the current directory.
                Path file = Path.of(URLDecoder.decode(filename.group(1), StandardCharsets.UTF_8));
                Files.write(file, response.getContentAsByteArray());
                System.out.println("Wrote " + file + " (" + Files.size(file) + " bytes)");
            }
            System.out.println("Result: " + (result == null ? "none" : "type " + result.getType()));
        } else {
            // Any plug-in that is not a datalist action is cast to FormValidator. Its element id
            // comes from the element system property, and its value is the request parameter of
            // that id; a missing parameter gives an empty values array.
            String id = System.getProperty("element");
            Element element = new Element();
            element.setProperty("id", id);
            String value = formData.getRequestParameter(id);
            boolean valid = ((FormValidator) plugin).validate(element, formData, value == null ? new String[0] : new String[] {value});
            System.out.println("Valid: " + valid);
            System.out.println("Errors: " + formData.getFormErrors());
            System.out.println("Results: " + formData.getFormResults());
        }

        // The activator unregisters its plug-in before the framework stops. waitForStop(0) waits
        // with no time limit.
        activator.stop(context);
        framework.stop();
        framework.waitForStop(0);
    }
}
