-- Tables of the sales-figures component. Dates of a period are text, dd/MM/yyyy. Shops are users
-- of the platform (stubs/platform.sql), placed in a geographic area, a node of the component.
drop table if exists sc_chiffrescommerciaux_cumulgen_details, sc_chiffrescommerciaux_cumulgen,
    sc_chiffrescommerciaux_cumuluser_details, sc_chiffrescommerciaux_cumuluser,
    sc_chiffrescommerciaux_datas, sc_chiffrescommerciaux_category, sc_chiffrescommerciaux_chiffres,
    sc_chiffrescommerciaux_userstats, sc_chiffrescommerciaux_period;

create table sc_chiffrescommerciaux_period (
    periodId int primary key,
    periodName varchar(100) not null,
    beginningDate varchar(10) not null,
    endDate varchar(10) not null,
    state int not null default 0,
    instanceId varchar(50) not null
);

create table sc_chiffrescommerciaux_userstats (
    shopId int primary key,
    openingDate date not null,
    geoAreaId int not null
);

-- Per shop and period: turnover, turnover of the same period a year earlier, tickets.
create table sc_chiffrescommerciaux_chiffres (
    shopId int not null references sc_chiffrescommerciaux_userstats(shopId),
    periodId int not null references sc_chiffrescommerciaux_period(periodId),
    ca double precision not null,
    caPrec double precision not null,
    nbTickets int not null,
    primary key (shopId, periodId)
);

create table sc_chiffrescommerciaux_category (
    categoryId int primary key,
    libelle varchar(100) not null,
    unite varchar(20),
    instanceId varchar(50) not null
);

-- Per shop, period and category: one figure.
create table sc_chiffrescommerciaux_datas (
    shopId int not null references sc_chiffrescommerciaux_userstats(shopId),
    periodId int not null references sc_chiffrescommerciaux_period(periodId),
    categoryId int not null references sc_chiffrescommerciaux_category(categoryId),
    chiffre numeric not null,
    primary key (shopId, periodId, categoryId)
);

-- General cumul of an area: cst for the constant perimeter, nonCst for all shops.
create table sc_chiffrescommerciaux_cumulgen (
    id serial primary key,
    periodId int not null,
    geoAreaId int not null,
    instanceId varchar(50) not null,
    caCst double precision,
    caNonCst double precision,
    variationCst real,
    variationNonCst real,
    nbTicketCst int,
    nbTicketNonCst int
);

create table sc_chiffrescommerciaux_cumulgen_details (
    cumulId int not null references sc_chiffrescommerciaux_cumulgen(id) on delete cascade,
    cst boolean not null,
    categoryId int not null,
    chiffre numeric not null,
    primary key (cumulId, cst, categoryId)
);

-- Cumul of a chain user in an area: its constant-perimeter shops.
create table sc_chiffrescommerciaux_cumuluser (
    id serial primary key,
    userId int not null,
    periodId int not null,
    geoAreaId int not null,
    instanceId varchar(50) not null,
    ca real,
    variation real,
    nbTickets int
);

create table sc_chiffrescommerciaux_cumuluser_details (
    cumulId int not null references sc_chiffrescommerciaux_cumuluser(id) on delete cascade,
    categoryId int not null,
    chiffre numeric not null,
    primary key (cumulId, categoryId)
);
