-- Stand-in tables of the platform that hosts the component (the platform is not in this
-- repository): users, groups, group members, role holders and the node tree. Read by the
-- OrganizationController stand-in and by the component's bean for the geographic areas.
drop table if exists st_group_user_rel, st_userrole_user_rel, st_group, st_user, sb_node_node;

create table st_user (
    id int primary key,
    domainId int not null,
    login varchar(100)
);

create table st_group (
    id int primary key,
    domainId int not null,
    name varchar(100)
);

create table st_group_user_rel (
    groupId int not null references st_group(id),
    userId int not null references st_user(id),
    primary key (groupId, userId)
);

create table st_userrole_user_rel (
    instanceId varchar(50) not null,
    roleName varchar(50) not null,
    userId int not null references st_user(id),
    primary key (instanceId, roleName, userId)
);

create table sb_node_node (
    nodeId int not null,
    nodeName varchar(100) not null,
    nodeFatherId int,
    instanceId varchar(50) not null,
    primary key (nodeId, instanceId)
);
