INSERT INTO CMS_MODULE (MODULENAME) VALUES ('UserManagement'), ('Users'), ('SettingsManagement');
INSERT INTO CMS_PERMISSION (PERMISSIONNAME, MODULEID) SELECT TRIM(P.NAME), M.MODULEID FROM CMS_MODULE M, (VALUES ('UserManagement', 'View'), ('UserManagement', 'Create'), ('UserManagement', 'Modify'), ('UserManagement', 'Delete'), ('Users', 'View'), ('Users', 'Modify'), ('SettingsManagement', 'View'), ('SettingsManagement', 'Modify')) AS P (MODULENAME, NAME) WHERE M.MODULENAME = P.MODULENAME;
INSERT INTO CMS_ROLE (ROLE_NAME) VALUES ('Administrator'), ('Services');
INSERT INTO CMS_ROLEPERMISSIONS (ROLEID, PERMISSIONID) SELECT R.ROLEID, P.PERMISSIONID FROM CMS_ROLE R, CMS_PERMISSION P;
INSERT INTO CMS_USER (USERNAME, PASSWORD, ACTIVE, HIDDEN, FIRSTNAME, LASTNAME, EMAIL) VALUES ('admin', 'f865b53623b121fd34ee5426c792e5c33af8c227', TRUE, FALSE, 'Administrator', 'Administrator', 'admin@localhost'), ('services', '904eb2addf18adef363974bf5c8413aa129cb50e', TRUE, FALSE, 'Services', 'Services', 'services@localhost');
INSERT INTO CMS_USERROLES (USERID, ROLEID) SELECT U.USERID, R.ROLEID FROM CMS_USER U, CMS_ROLE R WHERE U.USERNAME = 'admin' AND R.ROLE_NAME = 'Administrator' OR U.USERNAME = 'services' AND R.ROLE_NAME = 'Services';
INSERT INTO CMS_COMPONENT (NAME, BASEURL) VALUES ('cms', 'http://localhost:8080/cms/components');
