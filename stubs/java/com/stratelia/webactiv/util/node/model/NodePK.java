/*
 * Stand-in for the platform's node key; the platform is not in this repository. A node is known
 * by its id within a component instance.
 */
package com.stratelia.webactiv.util.node.model;

public class NodePK {

    private String id;
    private String instanceId;

    public NodePK(String id, String instanceId) {
        this.id = id;
        this.instanceId = instanceId;
    }

    public String getId() {
        return id;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
