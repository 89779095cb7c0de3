// Stand-in for the org.prinevik platform: a workflow activity assigned to a user.
package org.prinevik.workflow.model;

public class WorkflowAssignment {
}
