-- The example page flow's data: every connection runs this script, which fills the table only
-- while it is empty.
CREATE TABLE IF NOT EXISTS EMPLOYEE (
  ID INT PRIMARY KEY,
  NAME VARCHAR(40),
  TITLE VARCHAR(40),
  SALARY DECIMAL(10, 2),
  NOTES CLOB
);
INSERT INTO EMPLOYEE (ID, NAME, TITLE, SALARY, NOTES) SELECT * FROM (VALUES
  (1, 'Alice', 'Engineer', 5200.00, 'Joined in spring'),
  (2, 'Bob', 'Designer', 4100.00, NULL),
  (3, 'Carol', 'Manager', 6800.00, NULL),
  (4, 'Dave', 'Engineer', 4900.00, NULL),
  (5, 'Eve', 'Analyst', 4500.00, NULL),
  (6, 'Frank', 'Engineer', 5100.00, NULL),
  (7, 'Grace', 'Architect', 7200.00, NULL),
  (8, 'Heidi', 'Tester', 3900.00, NULL),
  (9, 'Ivan', 'Engineer', 5000.00, NULL),
  (10, 'Judy', 'Designer', 4300.00, NULL),
  (11, 'Mallory', 'Analyst', 4600.00, NULL),
  (12, 'Amanda', 'Manager', 6500.00, NULL))
WHERE NOT EXISTS (SELECT 1 FROM EMPLOYEE);
