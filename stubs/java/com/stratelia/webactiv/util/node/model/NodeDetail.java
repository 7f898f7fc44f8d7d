/*
 * Stand-in for the platform's node; the platform is not in this repository. Nodes are read from
 * the node table of stubs/platform.sql by the component's bean.
 */
package com.stratelia.webactiv.util.node.model;

public class NodeDetail {

    private NodePK nodePK;
    private String name;

    public NodeDetail(NodePK nodePK, String name) {
        this.nodePK = nodePK;
        this.name = name;
    }

    public NodePK getNodePK() {
        return nodePK;
    }

    public int getId() {
        return Integer.parseInt(nodePK.getId());
    }

    public String getName() {
        return name;
    }
}
