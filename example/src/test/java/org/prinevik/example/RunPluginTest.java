/*
 * Runs RunPlugin.main on the built 004 and 005 jars and checks what it prints. run swaps
 * System.out for an in-memory stream and restores it in finally, even when main throws.
 */
package org.prinevik.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Loads the plug-in jars that the build made beside this module, as the README's start commands do. */
class RunPluginTest {

    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The autoflush stream makes each println reach the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            RunPlugin.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void startsADatalistActionFromItsJar() throws Exception {
        String printed = run("../004_tutorial/target/004_tutorial-1.0.jar", "org.prinevik.tutorial.GenerateNewDocumentVersionDatalistAction",
                "label=New", "recordIdColumn=docId");

        assertTrue(printed.contains("Label: Generate New Document Version"));
        assertTrue(printed.contains("{\"name\" : \"recordIdColumn\""));
        // href and the other unset properties print as empty text. hrefColumn is docId because
        // recordIdColumn is set, as in the 004 action's own test.
        assertTrue(printed.contains("Link: label=New, href=, hrefParam=, hrefColumn=docId, target=post, confirmation="));
    }

    @Test
    void startsAFormValidatorFromItsJar() throws Exception {
        // This system property stays set for the rest of the JVM; RunPlugin reads it to pick the
        // validated element.
        System.setProperty("element", "gaji_bersih_validator");
        // 1000 of 5000 is 20 percent, below the capacity of 50, so the validation fails.
        String printed = run("../005_tutorial/target/005_tutorial-1.0.jar", "org.prinevik.tutorial.TotalValidation",
                "repayment_capacity=50", "param.gaji_bersih_validator=1000", "param.pendapatan=5000");

        assertTrue(printed.contains("{\"name\" : \"repayment_capacity\""));
        assertTrue(printed.contains("Valid: false"));
        assertTrue(printed.contains("Errors: {gaji_bersih_validator=Hasil Penilaiannya Kurang}"));
    }
}
