-- Two periods; areas 2 (with sub-area 3) and 4 under root node 1; chain user 10 whose group of
-- its own domain (100) holds shops 11, 12, 13; shop 14 is in no chain. With period 1 starting
-- 01/03/2010 the limit date is 01/03/2009: shops 11 and 12 are constant, 13 and 14 are not.
insert into sb_node_node values (1, 'Zones', null, 'chiffresCommerciaux103'),
    (2, 'Nord', 1, 'chiffresCommerciaux103'), (3, 'Lille', 2, 'chiffresCommerciaux103'),
    (4, 'Sud', 1, 'chiffresCommerciaux103');
insert into st_user values (10, 0, 'enseigne'), (11, 0, 'shop11'), (12, 0, 'shop12'),
    (13, 0, 'shop13'), (14, 0, 'shop14');
insert into st_group values (99, 1, 'other domain'), (100, 0, 'chain');
insert into st_group_user_rel values (99, 10), (99, 14), (100, 10), (100, 11), (100, 12), (100, 13);
insert into st_userrole_user_rel values ('chiffresCommerciaux103', 'enseigne', 10);

insert into sc_chiffrescommerciaux_period values
    (1, 'Mars 2010', '01/03/2010', '31/03/2010', 0, 'chiffresCommerciaux103'),
    (2, 'Avril 2010', '01/04/2010', '30/04/2010', 0, 'chiffresCommerciaux103');
insert into sc_chiffrescommerciaux_userstats values (11, '2008-01-15', 2), (12, '2009-03-01', 3),
    (13, '2010-01-01', 4), (14, '2009-06-01', 2);
insert into sc_chiffrescommerciaux_chiffres values (11, 1, 900, 800, 50), (12, 1, 334.6, 300, 20),
    (13, 1, 500, 0, 30), (14, 1, 300, 300, 10), (11, 2, 1000, 1000, 60);
insert into sc_chiffrescommerciaux_category values (1, 'Textile', 'EUR', 'chiffresCommerciaux103'),
    (2, 'Chaussures', 'paires', 'chiffresCommerciaux103');
insert into sc_chiffrescommerciaux_datas values (11, 1, 1, 100), (11, 1, 2, 5), (12, 1, 1, 40),
    (13, 1, 1, 60), (13, 1, 2, 3), (14, 1, 2, 7);
